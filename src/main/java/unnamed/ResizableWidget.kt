/*
 * Holds an app widget id and a height override, and builds a fresh widget host view on each
 * reload. It then asks the primary list controller to update, so the list picks up the new view.
 */
package unnamed

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.WidgetManager

/**
 * An app widget whose height in virtual cells can be overridden ("/resize.R.C"). reload builds its
 * view again with that height and the widget style (2 filled), and the home list shows it.
 */
class ResizableWidget(private val launcher: LauncherContext, val appWidgetId: Int) {

    /** Height in cells; 0 keeps the widget's own minimum height. */
    var sizeOverride = 0
        private set

    var view: AppWidgetHostView? = null
        private set

    fun setSizeOverride(cells: Int) {
        sizeOverride = cells
    }

    fun reload() {
        val context = launcher.appContext
        // An id the widget manager no longer knows returns early and leaves the previous view in
        // place.
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) ?: return
        val metrics = launcher.layoutMetrics
        val height = if (sizeOverride > 0) {
            // Override cells times the virtual cell height, e.g. 3 cells at 80 px give 240 px;
            // either height is then clamped by the layout metrics.
            sizeOverride * context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height)
        }
        else {
            metrics.getMinWidgetSize(info).y
        }
        view = launcher.widgetHost.createView(context, appWidgetId, info).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metrics.clampWidgetHeight(height))
            // Only style 2 counts as filled; any other value, including the default 0, gives the
            // transparent color 0.
            val filled = launcher.sharedPreferences.getInt(WidgetManager.KEY_WIDGET_STYLE, 0) == 2
            setBackgroundColor(if (filled) ContextCompat.getColor(context, R.color.primary) else 0)
        }
        // Called after view is replaced, so the update sees the new view.
        launcher.listController.primaryController.update()
    }
}
