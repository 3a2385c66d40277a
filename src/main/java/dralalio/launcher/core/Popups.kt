/*
 * Keeps the activity weakly so a finished home activity can be collected, and dismisses any shown
 * dialog before showing the next; with no live activity show does nothing.
 */
package dralalio.launcher.core

import android.app.Activity
import android.app.Dialog
import unnamed.EasterEggPopup
import java.lang.ref.WeakReference

/**
 * Shows popups over the home activity that attached last; one popup at a time.
 */
class Popups(private val launcher: LauncherContext) {

    private var activityRef: WeakReference<Activity>? = null
    private var current: Dialog? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun show(popup: EasterEggPopup) {
        val activity = activity ?: return
        dismiss()
        current = popup.show(activity)
    }

    /**
     * False when nothing is shown or the dialog was dismissed elsewhere.
     */
    fun isShowing() = current?.isShowing == true

    fun dismiss() {
        current?.dismiss()
        current = null
    }
}
