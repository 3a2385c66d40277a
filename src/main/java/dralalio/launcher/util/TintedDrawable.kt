/*
 * Wraps a mutated drawable so that tinting it does not change other users of the same image.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * A drawable tinted for the current theme: white at night, black by day.
 */
class TintedDrawable(drawable: Drawable?) : DrawableWrapper(drawable?.mutate()) {

    fun applyTint(context: Context) {
        // The theme is read at call time, so applyTint has to be called again after a switch
        // between day and night.
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        setTint(if (night) Color.WHITE else Color.BLACK)
    }
}
