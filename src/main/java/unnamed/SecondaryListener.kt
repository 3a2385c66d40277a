/*
 * Lists every app row that is not in the favorites feed, each tagged with a scrollbar entry built
 * from its key. It registers with the model's listener hub so that item changes rebuild it.
 */
package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarEntry

/**
 * The apps that are not favorites (state 2), by name, each in its scrollbar section.
 */
class SecondaryListener(launcher: LauncherContext, val primary: SearchListener) :
    BaseTile(launcher, 2, arrayOf(FeedManager.FAVORITES)) {

    init {
        launcher.model.listenerHub.add(this)
    }

    override fun refresh() {
        val favorites = core.model.feed
        items = core.model.items.filter { !favorites.containsItem(it) }
            .mapTo(ArrayList()) { FeedItemTile(core, it, ScrollbarEntry(it.itemKey)) }
        super.refresh()
    }

    override fun onItemsChanged(oldItems: List<FeedItem>, newItems: List<FeedItem>, movedItems: List<FeedItem>) {
        // Changes that arrive while another state holds the list are skipped; refresh recomputes
        // everything from the model whenever it runs.
        if (isAttachedInAdapter()) refresh()
    }
}
