package unnamed

import android.graphics.Color

fun ColorScheme.resolveColor(
    color: Int? = null,
    alpha: Int? = null,
    colorProvider: ColorProvider<Int>? = null
) = ColorResolver.resolveColor(colors, color, alpha, colorProvider)

fun ColorScheme.resolveColors(
    colors: IntArray,
    mapper: IntMapper<Int, Int>? = null
) = ColorResolver.resolveColors(this.colors, colors, mapper)

/**
 * Alpha is a fraction from 0 to 1 that replaces the color's own alpha; 0.5 gives 127, truncated.
 */
fun withAlpha(color: Int, alpha: Float): Int {
    return Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
