/*
 * Implementers apply bulk add, remove and update using lists of feed items.
 */
package unnamed

/**
 * A changeable collection of feed items.
 */
interface ItemCollection {
    fun hasItems(): Boolean
    fun addItems(list: List<FeedItem>)
    fun removeItems(list: List<FeedItem>)
    fun updateItems(list: List<FeedItem>)
}
