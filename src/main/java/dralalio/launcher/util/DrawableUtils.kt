/*
 * Offers one helper that prepares a drawable for tinting through DrawableCompat.
 */
package dralalio.launcher.util

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {

    /** A tintable copy that does not share its state with other uses of the drawable. */
    fun wrap(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable).mutate()
}
