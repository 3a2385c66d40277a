/*
 * Tile holder that only adds a mutable, untyped payload slot.
 */
package unnamed

import android.view.View

/**
 * A holder whose row can be expanded; payload is its expanded state.
 */
open class ExpandTile(itemView: View) : TileAdapter.TileHolder(itemView) {
    var payload: Any? = null
}
