/*
 * Scans tiles for a favorites tile with no FeedItemTile among its items. An empty collection gives
 * false.
 */
package dralalio.launcher.util

import unnamed.BaseTile
import unnamed.FavoritesTile
import unnamed.FeedItemTile

object TutorialChecker {

    /**
     * A favorites tile that holds no favorite yet still has to show how to add one.
     */
    fun hasPending(tiles: Collection<BaseTile>): Boolean =
            tiles.any { tile -> tile is FavoritesTile && tile.items.none { it is FeedItemTile } }
}
