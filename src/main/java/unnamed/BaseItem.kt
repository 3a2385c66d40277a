/*
 * Turns FeedListener callbacks into a single onItemsChanged call, limited to the feed ids given at
 * construction. With the default empty array, no feed is accepted.
 */
package unnamed

/**
 * Base of the list's screens. feedIds are the feeds whose changes the item follows.
 */
open class BaseItem(private val feedIds: Array<Int> = emptyArray()) : FeedListener {

    /** Persistent items keep their scroll listeners after they are detached. */
    open fun isPersistent(): Boolean = false

    open val isInteractive: Boolean get() = true

    /** Returns whether the click was taken. */
    open fun onClick(): Boolean = isInteractive

    /** Called when a followed feed changed: the items before, after, and those kept. */
    open fun onItemsChanged(oldItems: List<FeedItem>, newItems: List<FeedItem>, movedItems: List<FeedItem>) {}

    override fun accepts(feedId: Int): Boolean = feedIds.contains(feedId)

    override fun onItemsUpdated(feedId: Int, oldItems: List<FeedItem>, newItems: List<FeedItem>) {
        // Kept items are those in the new list that are also in the old one by equality: old [a,
        // b] and new [b, c] give [b].
        onItemsChanged(oldItems, newItems, newItems.filter { it in oldItems })
    }

    override fun onItemAdded(feedId: Int, item: FeedItem) {
        // A single addition or removal passes no kept items.
        onItemsChanged(emptyList(), listOf(item), emptyList())
    }

    override fun onItemRemoved(feedId: Int, item: FeedItem) {
        onItemsChanged(listOf(item), emptyList(), emptyList())
    }
}
