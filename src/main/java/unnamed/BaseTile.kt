/*
 * Defines the abstract base for launcher tiles that are identified by an integer id and hold a
 * list of tile items. Each tile works through the shared launcher core: it joins the registry and
 * the scroll listeners on attach and leaves them on detach. It pushes its items to the tile
 * adapter on refresh, and it wraps items by key in place. A registration flag is kept apart from
 * attachment. Equality and hashing use only the id.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.Scrollbar.ScrollListener
import dralalio.launcher.util.Icon2
import dralalio.launcher.util.ItemKey
import dralalio.launcher.util.LayoutMetrics
import java.util.Objects

/**
 * When no parent is passed, the default is read from the adapter's state at the moment of
 * construction.
 */
abstract class BaseTile protected constructor(protected val core: LauncherContext, val id: Int, items: Array<Int>, private val parent: BaseTile? = core.tileAdapter.state) : BaseItem(items), LayoutMetrics.OnLayoutChangedListener {
    /**
     * Set by register, cleared by unregister, and read only through isRegistered.
     */
    private var registered: Boolean = false

    private var _isCollapsed: Boolean = false

    var listeners: List<ScrollListener> = emptyList()
        protected set

    var items: MutableList<TileItem> = ArrayList(0)
        protected set

    /**
     * Returns the same list object as items, not a copy.
     */
    protected val mutableItems: MutableList<TileItem>
        get() = items

    open val touchHandler: ItemTouchHelper? = null

    private var _labelRes: CharSequence? = null

    open val title: CharSequence? get() = _labelRes

    open val isSelectable = true

    protected val context: Context
        get() = core.context

    protected val adapter: TileAdapter = core.tileAdapter

    open fun shouldApply(): Boolean {
        // With a parent, the adapter is asked to apply the parent's state; without one it switches
        // to primary, and the adapter's answer is returned.
        @Suppress("LeakingThis")
        return if(parent != null) adapter.applyState(parent) else adapter.switchToPrimary()
    }

    fun register() {
        registered = true
    }

    open fun unregister() {
        registered = false
    }

    open val icon: Icon2? = null

    protected fun isRegistered(): Boolean {
        return registered
    }

    open fun refresh() {
        // Order: the item updater sees the tile first, then the tile listener, and only then are
        // the items added to the adapter.
        core.itemUpdater.updateItem(asItem(), false)
        core.tileListener.onChanged(this)
        adapter.addItems(items)
    }

    /**
     * Replaces all matching items with a wrapped item.
     */
    fun replaceMatching(keys: List<ItemKey>) {
        // Attachment is checked once before the loop. For example, with items [A wrapping key k1,
        // B not wrappable] and keys [k1], only A at index 0 is replaced, and if the tile is
        // attached, adapter.removeItem(0) is called.
        val isAttached = isAttachedInAdapter()

        for ((i, item) in items.withIndex()) {
            if (item !is WrappableItem) continue
            if (!keys.contains(item.wrapped.itemKey)) continue

            // The item is replaced at the same index, so the list size does not change and the
            // loop indices stay valid.
            items[i] = core.wrapperFactory.wrap(item)

            if (isAttached) {
                adapter.removeItem(i)
            }
        }
    }

    fun isAttachedInAdapter(): Boolean {
        // Attachment is inferred from whether the adapter can transition to this tile.
        return adapter.canTransitionTo(this)
    }

    /**
     * Subclasses can override this to hand a different tile to the item updater in refresh.
     */
    protected open fun asItem(): BaseTile {
        return this
    }

    open val isCollapsed: Boolean get() = _isCollapsed

    protected open fun canExpand(): Boolean {
        return false
    }

    open fun canDrop(): Boolean {
        return false
    }

    open fun onAttach() {}

    open fun onDetach() {}

    open fun isClickable(): Boolean {
        return true
    }

    open fun canMove(from: Int, to: Int): Boolean = false

    override fun onLayoutChanged(pe: LayoutMetrics) {}

    open fun attach() {
        core.registry.add(this)

        core.scrollListeners.add(this)
    }

    open fun detach() {
        // Persistent tiles stay among the scroll listeners after detach, but they are always
        // removed from the registry.
        if (!isPersistent()) {
            core.scrollListeners.remove(this)
        }
        core.registry.remove(
            this,
            false
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BaseTile) return false

        // Only the id is compared, so tiles of different subclasses that share an id are equal;
        // hashCode hashes the same id to stay consistent.
        return id == other.id
    }

    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    override fun toString(): String {
        return "HgT4yRizR+0/fg: $id"
    }
}
