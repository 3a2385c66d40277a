/*
 * Keeps one current tile state and one ItemList, and routes row edits, clicks, selection and
 * layout changes through them. The ItemList is shared with the drag callback and with the
 * SearchListener made in initControllers, so edits made here reach both. Every state change goes
 * through applyState, which checks suppression and the state id and then calls switchState to take
 * the old state down and bring the new one up. initControllers must run before switchToPrimary,
 * forceSwitchToPrimary, reset or setItems, because the two lateinit controllers throw if they are
 * read before it.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.ExpandableNotificationView
import dralalio.launcher.util.BaseItem
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.StateHelper

class HsiListController(private val launcher: LauncherContext) : LayoutMetrics.OnLayoutChangedListener {

    private val itemList: ItemList = ItemList(launcher)
    /**
     * Starts as a RootTile and is replaced only inside switchState.
     */
    var state: BaseTile = RootTile(launcher)
        private set
    val dragCallback: ItemTouchHelper.Callback = DragCallback(0, 0, itemList)
    lateinit var primaryController: SearchListener
        private set
    lateinit var secondaryController: SecondaryListener
        private set
    /**
     * While true, non-forced calls to applyState return false and leave the state unchanged.
     */
    private var suppressed = false
    fun switchToPrimary() = applyState(primaryController)
    fun isStateInteractive() = state.isInteractive
    /**
     * Walks the rows in order and keeps the item of each selected SelectableItem once. For
     * example, two selected rows that wrap an equal item give a single entry.
     */
    fun getSelectedItems(): MutableList<FeedItem> {
        val result = mutableListOf<FeedItem>()
        for (info in itemList.items) {
            info as? SelectableItem ?: continue
            val feedItem = info.item
            if (info.isSelected && !result.contains(feedItem)) {
                result.add(feedItem)
            }
        }
        return result
    }
    fun publishSelectedItems() {
        // Acts only while the state id is 6; otherwise the feed is left untouched.
        if (state.id != 6) return
        val feed = launcher.model.feed
        // Keeps only wrapped items the feed still contains, in row order with duplicates dropped,
        // and then passes that list to updateItems.
        val items = ArrayList<FeedItem>(feed.getItems().size)
        for (info in itemList.items) {
            info as? WrapperItem ?: continue
            val item = info.item
            if (feed.contains(item) && !items.contains(item)) {
                items.add(item)
            }
        }
        feed.updateItems(items)
    }

    fun canDropOnState() = state.canDrop()
    fun switchToPrimaryTile() = applyState(PrimaryTile(launcher))
    fun removeAllItems() {
        // The end bound comes from the current state's item count, not from the ItemList.
        itemList.removeRange(0, state.items.size)
    }
    fun replaceItem(pos: Int, size: Int) {
        itemList.removeItem(pos)
        itemList.insertRange(pos, size)
    }

    fun clearItems() = itemList.clear()
    fun initControllers() {
        // The primary controller is built first because the secondary one takes it as an argument.
        primaryController = SearchListener(launcher, itemList)
        secondaryController = SecondaryListener(launcher, primaryController)
    }
    fun setItems(items: List<BaseItem>) {
        primaryController.replaceMatching(items)
        secondaryController.replaceMatching(items)
    }
    fun showCurrentState() = StateHelper.showState(launcher.isShowing, state.id)
    fun getItemList() = itemList
    fun isDisplayable(ai: TileItem): Boolean {
        if (ai !is ActiveItem) return false
        return ai.isActive
    }

    /**
     * Clicks only the first row that is a WrapperItem or a ClickableItem, then stops the loop.
     */
    fun dispatchClick() {
        for (info in itemList.items) {
            if (info is WrapperItem) {
                info.item.onClick(launcher, null, info, null)
                break
            } else if (info is ClickableItem) {
                info.onClick(null)
                break
            }
        }
    }
    fun activateState() = state.onAttach()
    fun getStateCode() = state.id
    fun deactivateState() = state.onDetach()
    fun switchToStateTile() = applyState(StateTile(launcher))
    fun refreshSelection() {
        itemList.items = state.items
    }
    fun canMoveItem(from: Int, to: Int): Boolean {
        // When from equals to, the check stops at the first test, so state.canMove is not called.
        return from != to && isDisplayable(itemList.items[to])
                && state.canMove(from, to)
    }
    fun addItems(newItems: List<TileItem>) = itemList.addItems(newItems)
    fun setSuppressed(value: Boolean) { suppressed = value }
    fun switchToSuppressedTile() = applyState(SuppressedTile(launcher))
    fun forceSwitchToPrimary() = applyState(primaryController, true)
    fun clearNotification(id: Long) {
        val items = itemList.items
        // The loop does not stop at the first match; every notification row whose presenter has
        // the id is set to state 3.
        for ((position, info) in items.withIndex()) {
            info as? ExpandableNotificationView ?: continue
            if (info.presenter.hasId(id)) {
                itemList.setItemState(position, 3)
            }
        }
    }
    private fun switchState(newState: BaseTile) {
        // The old state is unregistered and detached before the field changes, and
        // showCurrentState runs after the assignment so that StateHelper gets the new id.
        state.unregister()
        if (state.isClickable()) {
            state.detach()
        }
        state = newState
        showCurrentState()
        if (state.isClickable()) {
            state.attach()
        }
        state.refresh()
    }
    fun removeRange(from: Int, to: Int) {
        itemList.removeRange(from, to)
    }
    /**
     * Compares with equality, unlike applyState, which compares ids.
     */
    fun canTransitionTo(newState: BaseTile) = state == newState
    fun insertRange(from: Int, to: Int) {
        itemList.insertRange(from, to)
    }
    fun removeItem(pos: Int) {
        itemList.removeItem(pos)
    }
    fun appendItems(items: List<TileItem>) {
        itemList.appendItems(items)
    }

    // Switches to newState unless suppressed or already in a state with the same id; forced skips both checks.
    fun applyState(newState: BaseTile, forced: Boolean = false): Boolean {
        // For example, if the current id is 6 and newState's id is also 6, the call returns false;
        // with forced set, switchState runs anyway and the new object takes over.
        if (!forced && (suppressed || state.id == newState.id)) return false
        switchState(newState)
        return true
    }

    fun registerState() = state.register()

    fun updateSelectionForItem(info: SelectableItem) {
        val item = info.item
        // Every row holding an equal item is deselected and set to state 1, not just the row
        // passed in.
        for ((position, it) in itemList.items.withIndex()) {
            it as? SelectableItem ?: continue
            if (it.item == item) {
                it.deselect()
                itemList.setItemState(position, 1)
            }
        }
    }

    override fun onLayoutChanged(layoutMetrics: LayoutMetrics) = state.onLayoutChanged(layoutMetrics)

    fun setAllowRotation(allowed: Boolean) = launcher.touchController.setAllowRotation(allowed)

    fun applyColors(backgroundColor: Int, foregroundColor: Int) = launcher.tileAdapter.applyColors(backgroundColor, foregroundColor)

    /** Hides the current state's rows. */
    fun collapse() = removeAllItems()

    /** Shows the current state's rows again. */
    fun expand(animate: Boolean) {
        launcher.itemUpdater.updateItem(state, animate)
        state.refresh()
    }

    /** Clears the list and forces home. */
    fun reset() {
        // The list is cleared before the forced switch, so the primary controller starts from an
        // empty list.
        clearItems()
        forceSwitchToPrimary()
    }
}
