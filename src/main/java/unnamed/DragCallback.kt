/*
 * ItemTouchHelper callback that lets rows be reordered, when the list controller allows it, and
 * removes swiped rows through the item list.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves rows of the list by drag when the controller allows it, and removes swiped rows.
 * Draggable tiles, and app rows while they are arranged (state 6), may be dragged up and down; a
 * drag starts from a tile's touch targets or an app row's long press.
 */
class DragCallback(dragDirs: Int, swipeDirs: Int, private val itemList: ItemList) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Off so that a drag begins only through explicit startDrag calls, never through the helper's
     * own long-press detection.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // && binds tighter than ||, so a draggable tile qualifies in any state, while a wrapper
        // row needs state code 6; any other holder falls back to the constructor's dragDirs.
        if ((viewHolder as? TileViews.TileHolder)?.isDraggable() == true ||
            (viewHolder as? TileAdapter.TileHolder)?.item is WrapperItem && itemList.launcher.listController.getStateCode() == 6) {
            return ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return super.getDragDirs(recyclerView, viewHolder)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // A holder being removed or rebound has no position; refusing the move then leaves the
        // list unchanged.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        if (!itemList.launcher.listController.canMoveItem(from, to)) return false
        itemList.moveItem(from, to)
        return true
    }

    /**
     * Fires only for the swipeDirs given to the constructor; a holder with no adapter position is
     * ignored.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val pos = viewHolder.adapterPosition
        if (pos != RecyclerView.NO_POSITION) itemList.removeItem(pos)
    }
}
