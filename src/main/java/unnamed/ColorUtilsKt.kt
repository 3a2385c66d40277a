/*
 * Resolves colors against a dialog's window context through MDUtil, and rebuilds a color with a
 * new alpha.
 */
package unnamed

import android.graphics.Color
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

fun MaterialDialog.resolveColor(
    color: Int? = null,
    attr: Int? = null,
    colorProvider: (() -> Int)? = null
) = MDUtil.resolveColor(windowContext, color, attr, colorProvider)

fun MaterialDialog.resolveColors(
    colors: IntArray,
    mapper: ((Int) -> Int)? = null
) = MDUtil.resolveColors(windowContext, colors, mapper)

/**
 * Alpha is a fraction from 0 to 1: 0.5 gives (255 * 0.5).toInt() = 127, and the red, green and
 * blue channels are kept.
 */
fun withAlpha(color: Int, alpha: Float): Int {
    return Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
