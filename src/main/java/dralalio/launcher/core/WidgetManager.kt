/*
 * Drives the widget pick flow. configureWidgets allocates an id from the launcher's host and opens
 * the system picker with it. The activity must route its result to handleActivityResult, which
 * either places a ResizableWidget for that id in the primary slot or releases the id.
 * setWidgetStyle stores the style and reloads the current widget so the change shows at once.
 */
package dralalio.launcher.core

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import unnamed.ResizableWidget

/**
 * Picks the widget for the primary slot and stores its style (0 default, 2 filled).
 */
class WidgetManager(private val launcher: LauncherContext) {

    fun setWidgetStyle(style: Int) {
        // apply updates the in-memory preference at once, so the reload below already sees the new
        // style.
        launcher.sharedPreferences.edit().putInt(KEY_WIDGET_STYLE, style).apply()
        (launcher.widgetHost.primarySlot.widget as? ResizableWidget)?.reload()
    }

    fun configureWidgets(activity: Activity) {
        // The id is taken before the picker opens, which is why a cancelled pick must free it
        // again.
        val id = launcher.widgetHost.allocateAppWidgetId()
        activity.startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), REQUEST_PICK_WIDGET)
    }

    /** A picked widget goes into the primary slot; a cancelled pick frees its id. */
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_PICK_WIDGET) return false

        // A result without the id extra maps to -1 and still counts as handled, with nothing to
        // place or free.
        val id = data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
        if (id == -1) return true

        if (resultCode == Activity.RESULT_OK) {
            val widget = ResizableWidget(launcher, id)
            launcher.widgetHost.primarySlot.widget = widget
            widget.reload()
        }
        else {
            // Any result other than OK releases the id allocated in configureWidgets.
            launcher.widgetHost.deleteAppWidgetId(id)
        }
        return true
    }

    companion object {
        const val KEY_WIDGET_STYLE = "dralalio.launcher.key.WIDGET_STYLE"
        const val REQUEST_PICK_WIDGET = 1201
    }
}
