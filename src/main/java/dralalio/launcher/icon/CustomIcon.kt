package dralalio.launcher.icon

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import unnamed.IconTarget

/**
 * One group of custom icons of a package.
 */
class CustomIcon(val entries: List<Entry>) {

    /** One drawable of the package, and its name. */
    class Entry(private val resources: Resources, val resId: Int, val name: CharSequence) {

        /** The drawable, from the target's cache when it holds it, else loaded and cached there. */
        fun loadDrawable(target: IconTarget): Drawable? =
                target.getIcon(resId) ?: ResourcesCompat.getDrawable(resources, resId, null)?.also { target.cacheIcon(resId, it) }
    }
}
