package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object FontLoader {
    /** Loads the font resource [id]; throws Resources.NotFoundException when it is not a font. */
    fun load(context: Context, id: Int): Typeface? = ResourcesCompat.getFont(context, id)
}
