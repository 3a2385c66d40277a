/*
 * Exposes a row's feed item, whether that row is selected, and a way to clear the selection.
 */
package unnamed

/**
 * A row of a feed item that can be selected.
 */
interface SelectableItem {
    val item: FeedItem
    val isSelected: Boolean
    fun deselect()
}
