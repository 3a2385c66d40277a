/*
 * Callback contract for feeds: accepts filters by feed id, ahead of the add, remove and
 * bulk-update calls.
 */
package unnamed

/**
 * Told when a feed it accepts adds, removes or replaces items.
 */
interface FeedListener {
    fun accepts(feedId: Int): Boolean
    fun onItemsUpdated(feedId: Int, oldItems: List<FeedItem>, newItems: List<FeedItem>)
    fun onItemAdded(feedId: Int, item: FeedItem)
    fun onItemRemoved(feedId: Int, item: FeedItem)
}
