/*
 * Holds an icon drawable, built either from a given drawable or from a resource id through
 * resources stored once in the companion.
 */
package dralalio.launcher.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar

/**
 * An icon of a tile or of the FAB.
 */
class Icon2(val drawable: Drawable?) {

    /** Loads the drawable from the resources set at start. */
    constructor(@DrawableRes res: Int) : this(resources?.getDrawable(res, null))

    companion object {
        // Stays null until setResources is called, and an Icon2 built from an id before that has a
        // null drawable.
        private var resources: Resources? = null

        fun setResources(resources: Resources) {
            this.resources = resources
        }

        fun tintToolbar(color: Int, toolbar: Toolbar) {
            // Only the toolbar background is set; its icons are not tinted.
            toolbar.setBackgroundColor(color)
        }
    }
}
