/*
 * Mutable row list behind the tile adapter. Each method changes items and then sends the matching
 * fine-grained notification, while replacing the whole list sends a full data change. Rows must
 * change only through these methods, or the adapter's idea of positions falls out of step.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The rows the home list shows. Every change is reported to the tile adapter.
 */
class ItemList(val launcher: LauncherContext) {

    var items: MutableList<TileItem> = ArrayList()
        set(value) {
            field = value
            // Every assignment, including clear, triggers a full notifyDataSetChanged.
            launcher.tileAdapter.notifyDataSetChanged()
        }

    /** Removes count rows from start. */
    fun removeRange(start: Int, count: Int) {
        // Clamped to the end of the list, e.g. start 3 and count 5 on 6 rows removes rows 3 to 5
        // and reports 3 rows.
        val end = minOf(start + count, items.size)
        // Nothing is reported when the range is empty or start lies at or past the end.
        if (start >= end) return
        items.subList(start, end).clear()
        launcher.tileAdapter.notifyItemRangeRemoved(start, end - start)
    }

    fun removeItem(pos: Int) {
        items.removeAt(pos)
        launcher.tileAdapter.notifyItemRemoved(pos)
    }

    /** Reports count rows put in at pos. */
    fun insertRange(pos: Int, count: Int) {
        // This only notifies; the caller must already have put the rows into items.
        launcher.tileAdapter.notifyItemRangeInserted(pos, count)
    }

    fun clear() {
        items = ArrayList()
    }

    /** Adds the rows not shown yet, in their order. */
    fun addItems(newItems: List<TileItem>) {
        // Membership uses the rows' equals; duplicates inside newItems are not filtered against
        // each other.
        appendItems(newItems.filter { it !in items })
    }

    fun appendItems(newItems: List<TileItem>) {
        if (newItems.isEmpty()) return
        val start = items.size
        items.addAll(newItems)
        launcher.tileAdapter.notifyItemRangeInserted(start, newItems.size)
    }

    fun moveItem(from: Int, to: Int) {
        // Removing and then inserting at to matches notifyItemMoved in both directions, e.g.
        // moving 1 to 4 shifts rows 2 to 4 up by one.
        items.add(to, items.removeAt(from))
        launcher.tileAdapter.notifyItemMoved(from, to)
    }

    /** Tells the row at pos how it changed; the row decides whether to rebind. */
    fun setItemState(pos: Int, state: Int) {
        items[pos].onItemChanged(pos, state)
    }

    /** Empties the list before the current state fills it again. */
    fun updateItem(tile: BaseTile, animate: Boolean) {
        // Ignored unless tile is the controller's current state.
        if (launcher.listController.state != tile) return
        if (animate) {
            // The animated path reports removal of every row; the other path replaces the list and
            // sends a full change.
            removeRange(0, items.size)
        } else {
            clear()
        }
    }
}
