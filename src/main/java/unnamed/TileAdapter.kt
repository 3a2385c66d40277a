/*
 * Drives the home RecyclerView from the current state's item list: item count, view types and
 * binding read that list through the launcher's list controller on every call, so a state switch
 * or rebuild needs only a notify. View holders are built in code for each view type, and row
 * clicks are routed back to the bound item. Chip row expansion is tracked here by item id so it
 * survives rebinding. Long presses on touch targets start drags through the attached
 * ItemTouchHelper.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * Shows the items of the home list. Its state calls go to the list controller the launcher holds,
 * which keeps the one current state.
 */
class TileAdapter(private val launcher: LauncherContext) : RecyclerView.Adapter<TileAdapter.TileHolder>(), TileHost {

    /**
     * Every item's bind stores the item here, and click listeners read it at click time instead of
     * capturing it.
     */
    open class TileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The item bound last. */
        var item: TileItem? = null
    }

    class TextIconHolder(itemView: View, icon: ImageView, private val text: TextView) : IconTileHolder(itemView, icon) {
        fun textView(): TextView = text

        /** Shows a row's text and icon. */
        fun show(label: CharSequence?, icon: Drawable?) {
            text.text = label
            iconView().setImageDrawable(icon)
        }
    }

    /** A notification row: its action chips; its button expands it. */
    class ChipHolder(itemView: View, val chipGroup: ChipGroup) : ExpandTile(itemView)

    /** The ItemTouchHelper attached to the list, which drags tiles. */
    var touchHelper: ItemTouchHelper? = null

    /**
     * Null until applyColors runs, so text rows keep their own color until then.
     */
    private var foregroundColor: Int? = null

    /**
     * Keyed by ids rather than positions, so an expanded row stays expanded when rows move or the
     * list is rebuilt.
     */
    private val expandedIds = HashSet<Long>()

    /**
     * Null while the launcher has no list controller, so the getters below return null or an empty
     * list instead of failing during construction.
     */
    private val controller: HsiListController?
        get() = if (launcher.hasListController) launcher.listController else null

    /** Null while the controller is being built. */
    val state: BaseTile?
        get() = controller?.state

    /** The state that holds the list now. */
    val host: BaseTile?
        get() = state

    /**
     * Read from the controller's item list on every access and never cached; before the controller
     * exists it is a new empty list, so the count is zero.
     */
    var items: MutableList<TileItem>
        get() = controller?.getItemList()?.items ?: ArrayList(0)
        set(value) {
            launcher.listController.getItemList().items = value
        }

    /** Switches to the primary state; returns whether that happened. */
    fun switchToPrimary(): Boolean = launcher.listController.switchToPrimary()

    fun applyState(newState: BaseTile): Boolean = launcher.listController.applyState(newState)

    fun addItems(newItems: List<TileItem>) = launcher.listController.addItems(newItems)

    fun removeItem(pos: Int) = launcher.listController.removeItem(pos)

    fun canTransitionTo(newState: BaseTile): Boolean = launcher.listController.canTransitionTo(newState)

    /** Rebinds every row. */
    fun refresh() = notifyDataSetChanged()

    fun applyColors(backgroundColor: Int, foregroundColor: Int) {
        this.foregroundColor = foregroundColor
        notifyDataSetChanged()
    }

    /** Expands or collapses the row of the item. */
    fun onExpand(itemId: Long, payload: Any?) {
        // Toggles the state: remove returns false for an id that is not expanded, and that id is
        // then added. For example, the first call for id 7 adds it and the second call removes it.
        if (!expandedIds.remove(itemId)) expandedIds.add(itemId)
        // Rebinds only the matching row and passes the payload along; for an id that is not shown,
        // only the stored state flips.
        val position = items.indexOfFirst { it.itemId == itemId }
        if (position != -1) notifyItemChanged(position, payload)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * Each view type gets its views built in code; chip rows place the chips in a weighted row
     * with the expand button beside them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
        val context = parent.context
        val holder = when (viewType) {
            TYPE_CLOCK -> ClockTile(launcher, this, parent)
            TYPE_ICON -> ImageView(context).let { IconTileHolder(it, it) }
            TYPE_WIDGET -> TileHolder(FrameLayout(context))
            TYPE_CHIP -> {
                val row = LinearLayout(context)
                val chips = ChipGroup(context)
                // The expand button forwards its click to the bound item, the same way a row click
                // does.
                val button = ImageButton(context).apply { id = R.id.expand_button }
                row.addView(chips, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(button)
                ChipHolder(row, chips).also { h -> button.setOnClickListener { h.item?.onClick(h, it) } }
            }
            else -> {
                val row = LinearLayout(context)
                val icon = ImageView(context)
                // Converts 48 dp to pixels; at density 2.0 the icon is 96 px square.
                val size = (48 * context.resources.displayMetrics.density).toInt()
                row.addView(icon, LinearLayout.LayoutParams(size, size))
                val text = TextView(context)
                row.addView(text)
                TextIconHolder(row, icon, text)
            }
        }
        // Every row spans the list's width and wraps its height, replacing whatever layout params
        // the holder's view had.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Looks up holder.item at click time, so a recycled holder calls the item it was bound to
        // last.
        holder.itemView.setOnClickListener { holder.item?.onClick(holder, it) }
        return holder
    }

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val item = items[position]
        // Set before bind, so the item's bind can read whether its row is expanded.
        if (holder is ExpandTile) holder.payload = expandedIds.contains(item.itemId)
        // A reused row drops the long press its previous item set.
        holder.itemView.setOnLongClickListener(null)
        item.bind(holder)
        // Applied after bind, so the foreground color overrides any text color the item set.
        foregroundColor?.let { (holder as? TextIconHolder)?.textView()?.setTextColor(it) }
    }

    /**
     * A long press starts a drag only when the holder allows it and a helper is attached;
     * returning false leaves the press unconsumed.
     */
    override fun addTouchTarget(holder: TileViews.TileHolder, view: View) {
        view.setOnLongClickListener {
            val helper = touchHelper
            if (holder.isDraggable() && helper != null) {
                helper.startDrag(holder)
                true
            } else false
        }
    }

    override fun addClickTarget(holder: TileViews.TileHolder, view: View) {
        // Uses the same click-time lookup of the bound item as row clicks.
        view.setOnClickListener { holder.item?.onClick(holder, it) }
    }

    companion object {
        const val TYPE_TEXT_ICON = 0
        const val TYPE_ICON = 1
        const val TYPE_CLOCK = 2
        const val TYPE_WIDGET = 3
        const val TYPE_CHIP = 4
    }
}
