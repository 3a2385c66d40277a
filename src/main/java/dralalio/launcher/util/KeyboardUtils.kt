/*
 * Wraps InputMethodManager to close the soft keyboard.
 */
package dralalio.launcher.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** Hides the soft keyboard from the view's window, or, without a view, whichever window shows it. */
    @Suppress("DEPRECATION")
    fun hideKeyboard(context: Context, view: View?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = view?.windowToken
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0)
        }
        else if (imm.isAcceptingText) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
