/*
 * Groups holders for tiles that wire their own views through a TileHost; by default such a holder
 * refuses drags, and subclasses may allow them.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * Tiles that own their views.
 */
object TileViews {

    open class TileHolder(val controller: LauncherContext, protected val host: TileHost, itemView: View) :
        TileAdapter.TileHolder(itemView) {

        /** Whether a long press on a touch target may drag the tile. */
        open fun isDraggable(): Boolean = false
    }
}
