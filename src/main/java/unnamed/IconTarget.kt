/*
 * Contract between the icon picker and its owner: getIcon and cacheIcon share a drawable cache
 * keyed by resource id, and setIcon receives the final choice.
 */
package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconInfo

/**
 * What shows a package's custom icons: it caches their drawables by resource id and takes the one
 * chosen.
 */
interface IconTarget {
    val iconInfo: IconInfo

    fun getIcon(resId: Int): Drawable?

    fun cacheIcon(resId: Int, icon: Drawable)

    fun setIcon(icon: Drawable)
}
