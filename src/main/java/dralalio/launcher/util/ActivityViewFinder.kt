/*
 * Looks up views by id in an activity and throws an IllegalStateException naming the id when none
 * is found, so it only works after setContentView.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

/**
 * Finds views in an activity's content view, for ViewDelegate.
 */
class ActivityViewFinder(private val activity: Activity) {
    fun <T : View> find(@IdRes id: Int): T =
        checkNotNull(activity.findViewById<T>(id)) { "No view with id $id" }
}
