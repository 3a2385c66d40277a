/*
 * Relaunches the calling activity's own class with NEW_TASK and CLEAR_TASK, so the old task's
 * activities are removed, then finishes the caller.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.Intent

object RestartUtil {

    /** Starts the activity again in a fresh task and finishes this one. */
    fun restart(activity: Activity) {
        activity.startActivity(Intent(activity, activity.javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
