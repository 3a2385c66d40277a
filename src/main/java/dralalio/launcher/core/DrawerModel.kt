/*
 * Keeps the drawer's rotation flag as LiveData and builds its options dialog, whose buttons flip
 * the lock-layout preference or send an event through TouchController.
 */
package dralalio.launcher.core

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The app drawer: it may rotate only while active and where the device allows rotation
 * (R.bool.allow_rotation); its options lock or unlock the layout, or arrange the favorites (event 44).
 */
class DrawerModel(private val launcher: LauncherContext) {

    val rotationAllowed = MutableLiveData<Boolean>(false)

    fun setActive(active: Boolean) {
        // Recomputed on every call, so an inactive drawer always reports false whatever the device
        // resource says.
        rotationAllowed.value = active && launcher.appContext.resources.getBoolean(R.bool.allow_rotation)
    }

    fun showOptions(activity: Activity) {
        val prefs = launcher.sharedPreferences
        val locked = prefs.getBoolean(KEY_LOCK_LAYOUT, false)
        with(MaterialDialog(activity)) {
            title(R.string.drawer_options_title)
            // The label reflects the state read when the dialog opened and the click writes its
            // inverse, so LauncherPreferences publishes the new value to layoutLocked.
            positiveButton(if (locked) R.string.drawer_unlock_layout else R.string.drawer_lock_layout, click = {
                prefs.edit().putBoolean(KEY_LOCK_LAYOUT, !locked).apply()
            })
            negativeButton(android.R.string.cancel)
            neutralButton(R.string.drawer_arrange_favorites, click = { launcher.touchController.handleTouch(44, null) })
            show()
        }
    }

    companion object {
        const val KEY_LOCK_LAYOUT = "dralalio.launcher.key.LOCK_LAYOUT"
    }
}
