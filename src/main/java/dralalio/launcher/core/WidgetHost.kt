/*
 * Registers the launcher with Android's widget service under the fixed host id 1024 and keeps the
 * single slot the launcher fills.
 */
package dralalio.launcher.core

import android.appwidget.AppWidgetHost

/**
 * Hosts the app widgets the launcher shows. The primary slot holds the widget the user picked.
 */
class WidgetHost(private val launcher: LauncherContext) : AppWidgetHost(launcher.appContext, HOST_ID) {

    class Slot {
        var widget: Any? = null
    }

    val primarySlot = Slot()

    companion object {
        const val HOST_ID = 1024
    }
}
