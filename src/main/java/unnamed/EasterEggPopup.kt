/*
 * Builds and shows a material dialog with a fixed title, a message from a string resource and an
 * OK button, then returns that dialog so the caller can dismiss it.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * The "/2019" greeting, shown through launcher.popups.
 */
class EasterEggPopup(private val launcher: LauncherContext) {

    fun show(activity: Activity): Dialog = with(MaterialDialog(activity)) {
        title(text = "2019")
        message(R.string.easter_egg_text)
        positiveButton(android.R.string.ok)
        show()
        this
    }
}
