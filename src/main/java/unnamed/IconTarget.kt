package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconInfo

/**
 * What shows a package's custom icons: it caches their drawables by an int key (the same in
 * getIcon and cacheIcon) and takes the one chosen.
 */
interface IconTarget {
    val iconInfo: IconInfo

    fun getIcon(alpha: Int): Drawable?

    fun cacheIcon(size: Int, icon: Drawable)

    fun setIcon(icon: Drawable)
}
