/*
 * Tile bound to the favorites feed. It registers with the model's listener hub at construction and
 * rebuilds its rows from the favorites when they change while it is attached.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * Shows the favorite apps, and follows the favorites feed.
 */
open class FavoritesTile(core: LauncherContext, id: Int) : BaseTile(core, id, arrayOf(FeedManager.FAVORITES)) {

    init {
        @Suppress("LeakingThis")
        core.model.listenerHub.add(this)
    }

    /** The rows to show around the favorites. */
    protected open fun buildItems(favorites: List<TileItem>): List<TileItem> = favorites

    override fun refresh() {
        // Wraps each favorite in a new row, lets subclasses add rows around them, and copies the
        // result into a fresh list before the base refresh shows it.
        items = ArrayList(buildItems(core.model.feed.map { FeedItemTile(core, it) }))
        super.refresh()
    }

    override fun onItemsChanged(oldItems: List<FeedItem>, newItems: List<FeedItem>, movedItems: List<FeedItem>) {
        // Changes that arrive while the tile is not in the adapter are dropped; the next refresh
        // reads the current feed in any case.
        if (isAttachedInAdapter()) refresh()
    }
}
