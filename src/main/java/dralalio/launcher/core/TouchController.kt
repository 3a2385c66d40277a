/*
 * Holds the one attached activity: attach replaces it, and detach clears it only when the same
 * instance detaches, so a late detach of an old activity cannot drop a newer one.
 */
package dralalio.launcher.core

import android.app.Dialog
import android.content.pm.ActivityInfo
import dralalio.launcher.ui.BaseActivity

/**
 * Links the launcher to the activity on screen: events from tiles go to its dispatchEvent, and
 * dialogs and the rotation setting apply to it.
 */
class TouchController {

    var activity: BaseActivity? = null
        private set

    fun attach(activity: BaseActivity) {
        this.activity = activity
    }

    fun detach(activity: BaseActivity) {
        if (this.activity === activity) this.activity = null
    }

    /** Sends the event to the attached activity; without one it is dropped. */
    fun handleTouch(id: Int, param: Any?) {
        activity?.dispatchEvent(id, param)
    }

    /**
     * Does not use the attached activity; the dialog shows on whatever it was built for.
     */
    fun show(dialog: Dialog, cancelable: Boolean) {
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    fun setAllowRotation(allowed: Boolean) {
        // Unspecified lets the system choose the orientation, nosensor ignores the sensor; with no
        // attached activity nothing changes.
        activity?.requestedOrientation =
            if (allowed) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }
}
