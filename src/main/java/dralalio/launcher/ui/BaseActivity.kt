/*
 * Base class for the launcher's activities. It ties each activity to the touch controller for
 * exactly its started period, attaching in onStart and detaching in onStop, and offers helpers
 * that change window and system bar flags. Subclasses choose dispatchId and override dispatchEvent
 * to receive events.
 */
package dralalio.launcher.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication

/**
 * The launcher's activities. While started, an activity receives the events sent to
 * launcher.touchController as dispatchEvent calls.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The id under which events reach this activity. */
    open val dispatchId: Int
        get() = 0

    /** Activities without events ignore them. */
    open fun dispatchEvent(id: Int, param: Any?) {
    }

    override fun onStart() {
        super.onStart()
        LauncherApplication.get(this).touchController.attach(this)
    }

    override fun onStop() {
        LauncherApplication.get(this).touchController.detach(this)
        super.onStop()
    }

    fun setStatusBarHidden(hidden: Boolean) {
        if (hidden) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** Dark status bar icons with lightStatusBar, dark navigation bar icons with lightNavigationBar (API 26+). */
    @Suppress("DEPRECATION")
    fun updateSystemBars(lightStatusBar: Boolean, lightNavigationBar: Boolean) {
        // Light status bar icons need API 23, so older versions leave their bars unchanged.
        if (Build.VERSION.SDK_INT < 23) return
        val decor = window.decorView
        // Both light flags are cleared first and every other visibility flag is kept, so each call
        // sets the whole state. For example, (true, false) on API 24 leaves only the light status
        // bar flag set.
        var flags = decor.systemUiVisibility and
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        if (lightStatusBar) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (lightNavigationBar && Build.VERSION.SDK_INT >= 26) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        decor.systemUiVisibility = flags
    }

    /**
     * The content is laid out behind transparent system bars, so the window insets reach it; the
     * scrims under the bars fade from the scrim colour at the screen edge to clear.
     */
    @Suppress("DEPRECATION")
    fun setupScrim(top: View?, bottom: View) {
        // The flags are OR'd into the existing ones, so earlier visibility settings survive.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // The gradient runs from the scrim colour to 0, which is fully transparent. TOP_BOTTOM
        // puts the scrim at the top edge and BOTTOM_TOP at the bottom edge; a null top skips the
        // upper scrim.
        val colors = intArrayOf(ContextCompat.getColor(this, R.color.scrim), 0)
        top?.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        bottom.background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
    }
}
