/*
 * Static helpers for views: right-to-left detection, visibility tests, start or end text alignment
 * and layout inflation. Calls to APIs added in JELLY_BEAN_MR1 are guarded by an SDK check.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

object ViewUtils {
    @JvmStatic
    fun <T : View> isRtl(view: T) : Boolean {
        // Below API 17 this always returns false, so the layout is treated as left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && view.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    @JvmStatic
    fun <T : View> isVisible(view: T): Boolean {
        // A Button with blank text counts as not visible even when VISIBLE; INVISIBLE and GONE
        // both count as not visible.
        return if (view is Button) {
            view.visibility == View.VISIBLE && view.text.isNotBlank()
        } else {
            view.visibility == View.VISIBLE
        }
    }

    @JvmStatic
    fun <T : View> isHidden(view: T): Boolean {
        return !isVisible(view)
    }

    @JvmStatic
    fun alignTextStart(view: TextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        // Gravity is set on every API level as a fallback, and START or END follows the layout
        // direction.
        view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    @JvmStatic
    fun alignTextEnd(view: TextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
        }
        view.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> inflate(group: ViewGroup, layoutResId: Int, validGroup: ViewGroup = group): T {
        return LayoutInflater.from(group.context).inflate(layoutResId, validGroup, false) as T
    }
}
