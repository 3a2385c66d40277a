/*
 * Tracks attached tiles in insertion order, without duplicates; LauncherContext.tiles exposes this
 * same set.
 */
package dralalio.launcher.core

import unnamed.BaseTile

/**
 * The tiles that are attached to the home list right now.
 */
class TileRegistry {
    val tiles = LinkedHashSet<BaseTile>()

    fun add(tile: BaseTile) {
        tiles.add(tile)
    }

    /**
     * Removes the tile; with unregister set it is also unregistered.
     */
    fun remove(tile: BaseTile, unregister: Boolean) {
        tiles.remove(tile)
        // The tile is unregistered even if it was not in the set.
        if (unregister) tile.unregister()
    }
}
