/*
 * Wraps KeyguardManager: isLocked reads the current state on each call, and dismiss needs both an
 * activity attached to Popups and API 26, otherwise it does nothing.
 */
package dralalio.launcher.core

import android.app.KeyguardManager
import android.content.Context
import android.os.Build

/**
 * The lock screen, as the search presenter sees it.
 */
class Keyguard(private val launcher: LauncherContext) {

    private val manager = launcher.appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    fun isLocked() = manager.isKeyguardLocked

    /** Asks to dismiss the lock screen over the attached home activity (API 26+). */
    fun dismiss() {
        val activity = launcher.popups.activity ?: return
        if (Build.VERSION.SDK_INT >= 26 && isLocked()) {
            manager.requestDismissKeyguard(activity, null)
        }
    }
}
