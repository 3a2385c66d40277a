/*
 * Gates usage events on the analytics setting: each logEvent builds a fresh AnalyticsSettings, so
 * a change of the setting applies from the next event.
 */
package dralalio.launcher.core

import android.util.Log
import unnamed.AnalyticsSettings

/**
 * Usage events, logged only while the user allows analytics (AnalyticsSettings). No analytics
 * service is reached: events go to the log.
 */
class Analytics(private val launcher: LauncherContext) {

    fun logEvent(name: String) {
        if (AnalyticsSettings(launcher).isEnabled()) {
            Log.i("Analytics", name)
        }
    }

    companion object {
        const val KEY_ANALYTICS_ENABLED = "dralalio.launcher.key.ANALYTICS_ENABLED"
    }
}
