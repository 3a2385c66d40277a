/*
 * Reads and writes the analytics flag in shared preferences under Analytics' key. An unset flag
 * reads as off, and setEnabled saves asynchronously through apply.
 */
package unnamed

import dralalio.launcher.core.Analytics
import dralalio.launcher.core.LauncherContext

/**
 * The user's analytics choice, read by Analytics.
 */
class AnalyticsSettings(private val launcher: LauncherContext) {

    fun isEnabled() = launcher.sharedPreferences.getBoolean(Analytics.KEY_ANALYTICS_ENABLED, false)

    fun setEnabled(enabled: Boolean) {
        launcher.sharedPreferences.edit().putBoolean(Analytics.KEY_ANALYTICS_ENABLED, enabled).apply()
    }
}
