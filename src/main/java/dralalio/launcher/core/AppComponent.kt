/*
 * Each command becomes an Analytics event name, logged only while analytics is enabled.
 */
package dralalio.launcher.core

/**
 * Handles the settings commands that other screens trigger, such as "pref_feedback".
 */
class AppComponent(private val launcher: LauncherContext) {

    fun handleCommand(command: String) {
        launcher.analytics.logEvent(command)
    }
}
