package unnamed

import android.graphics.Typeface

fun loadTypeface(
        colorScheme: ColorScheme,
        fontResId: Int? = null,
        styleAttr: Int? = null
): Typeface? {
    Tracer.trace("font", styleAttr, fontResId)
    val presetId = when {
        fontResId != null -> fontResId
        styleAttr != null -> {
            val attributes = colorScheme.context.theme.obtainStyledAttributes(intArrayOf(styleAttr))
            try {
                // A resource id of 0 means the theme left the attribute unset, giving null.
                attributes.getResourceId(0, 0).takeIf { it != 0 }
            } finally {
                attributes.recycle()
            }
        }
        else -> requireNotNull(styleAttr)
    }
    return presetId?.let {
        // Any load failure is logged and yields null instead of propagating.
        try {
            FontLoader.load(colorScheme.context, it)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }
}
