/*
 * Wraps a WrappableItem as an expandable chip tile whose flags mirror the wrapped item's, and
 * delegates chip actions to an ActionChipHost. Binding resets the host and then hands it the item
 * id and holder. Clicks on the expand button go to the launcher listener, and all other clicks go
 * to the superclass. Item changes refresh the adapter row, except change type 16, which refreshes
 * only when checkAllowed(false) returns false.
 */
package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import unnamed.ExpandTile
import unnamed.ExpandableItem
import unnamed.TileAdapter
import unnamed.TileAdapter.ChipHolder
import unnamed.TileAdapter.TileHolder
import unnamed.WrappableItem

class ExpandableNotificationView(
        context: LauncherContext,
        val notification: WrappableItem,
        val presenter: ActionChipHost,
        index: Int,
        span: Int
) : ExpandableItem(context, index = index, span = span, tag = TileAdapter.TYPE_CHIP, payload = notification.itemId) {
    /**
     * Falls back to index -1 and span 0 when no position is known.
     */
    constructor(context: LauncherContext, item: WrappableItem, host: ActionChipHost)
            : this(context, item, host, index = -1, span = 0)

    /**
     * Takes index and span from the source; init throws if the source is itself an
     * ExpandableNotificationView.
     */
    constructor(context: LauncherContext, source: ExpandableItem, host: ActionChipHost)
            : this(context, source, host, index = source.index, span = source.span)

    /**
     * Starts from the wrapped item's flags, and the setter writes to the wrapped item before the
     * backing field so the two stay equal.
     */
    override var flags = notification.flags
        set(value) {
            notification.flags = value
            field = value
        }

    override fun bind(holder: TileHolder) {
        // Throws IllegalArgumentException for any other holder type.
        require(holder is ChipHolder)
        super.bind(holder)
        // The host is reset before each bind, so no earlier item's state carries into
        // handleActionFor.
        presenter.reset()
        presenter.handleActionFor(itemId, holder)
    }

    fun dispatchAction(holder: TileHolder) {
        // The unchecked cast throws ClassCastException for holders that are not ChipHolder.
        presenter.handleAction(holder as ChipHolder)
    }

    override fun onItemChanged(position: Int, changeType: Int) {
        if (changeType == 16) {
            if (!presenter.checkAllowed(false)) adapter.notifyItemChanged(position)
        } else adapter.notifyItemChanged(position)
    }

    override fun onClick(holder: TileHolder, view: View) {
        if (view.id == R.id.expand_button) {
            holder as ExpandTile
            launcher.listener.onExpand(itemId, holder.payload)
        } else super.onClick(holder, view)
    }

    init {
        // Init runs after the flags initializer, so the next line sets bit 1 on both this view and
        // the wrapped item.
        if (notification is ExpandableNotificationView) throw RuntimeException()
        flags = flags or 1
    }
}
