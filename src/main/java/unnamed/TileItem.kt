/*
 * Base row of the home list: its identity comes from its view type and id, binding records the
 * item on the holder, and clicks go to ClickableItem when the row implements it.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * One row of the home list: its view type, its id, and how it binds and reacts.
 */
open class TileItem(val launcherContext: LauncherContext, val viewType: Int, val itemId: Long) {

    protected val launcher: LauncherContext
        get() = launcherContext

    val adapter: TileAdapter
        get() = launcherContext.tileAdapter

    /** The text a search matches, if any. */
    open val label: CharSequence?
        get() = null

    /** Ties the holder to this item, so its click targets reach it. */
    open fun bind(data: TileAdapter.TileHolder) {
        // Click listeners read this back at click time, so a subclass that skips super.bind leaves
        // clicks going to the previously bound item.
        data.item = this
    }

    /** The same row: same view type and id. */
    open fun isSameAs(other: TileItem): Boolean = viewType == other.viewType && itemId == other.itemId

    open fun onClick(holder: TileAdapter.TileHolder, view: View) {
        (this as? ClickableItem)?.onClick(view)
    }

    open fun onItemChanged(position: Int, changeType: Int) {
        adapter.notifyItemChanged(position)
    }
}
