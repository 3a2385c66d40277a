/*
 * Draws a short text, such as initials, centred in a square of the given pixel size, for use as an
 * icon. The Paint is set up once with the colour, a bold face and a text size scaled to the icon.
 * Alpha and colour filter changes go straight to that paint, followed by an invalidate.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A square icon of size px that shows a short text (initials) centred, in the given color.
 */
class TextIconDrawable(context: Context, private val text: CharSequence, color: Int, private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textAlign = Paint.Align.CENTER
        // Text takes 45% of the side, grown with the user's font scale up to 1.3. At 100 px and
        // scale 1.5 it is 100 × 0.45 × 1.3 = 58.5 px.
        textSize = size * 0.45f * context.resources.configuration.fontScale.coerceAtMost(1.3f)
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // The baseline sits below the centre by half the glyphs' height, so the text is centred.
        val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, 0, text.length, bounds.exactCenterX(), y, paint)
    }

    /**
     * Both intrinsic sizes report the size passed in, so a layout that uses them draws the icon
     * square.
     */
    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent because only the glyphs are painted, and the rest of the bounds stays
     * transparent.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
