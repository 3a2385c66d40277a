/*
 * Starting writes a true flag to the shared preferences; nothing here ever clears it.
 */
package dralalio.launcher.core

/**
 * Demo mode, e.g. for store screenshots. Once started it stays on.
 */
class DemoMode(private val launcher: LauncherContext) {

    fun start() {
        launcher.sharedPreferences.edit().putBoolean("dralalio.launcher.key.DEMO_MODE", true).apply()
    }
}
