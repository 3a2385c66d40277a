/*
 * Loads a typeface for a dialog, either from a font resource or from a theme attribute that points
 * to one. It returns null when the attribute resolves to nothing or the font fails to load.
 */
package unnamed

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

fun loadTypeface(
        dialog: MaterialDialog,
        fontResId: Int? = null,
        styleAttr: Int? = null
): Typeface? {
    MDUtil.assertOneSet("font", styleAttr, fontResId)
    val presetId = when {
        fontResId != null -> fontResId
        styleAttr != null -> {
            // Read against the dialog's theme. The finally block recycles the array even if the
            // read throws.
            val attributes = dialog.context.theme.obtainStyledAttributes(intArrayOf(styleAttr))
            try {
                // A resource id of 0 means the attribute is unset, which becomes null.
                attributes.getResourceId(0, 0).takeIf { it != 0 }
            } finally {
                attributes.recycle()
            }
        }
        else -> requireNotNull(styleAttr)
    }
    return presetId?.let {
        try {
            ResourcesCompat.getFont(dialog.context, it)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }
}
