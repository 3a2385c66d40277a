/*
 * Row that wraps one FeedItem and renders as a text-and-icon tile. Binding marks the view as
 * activated when the row is selected. It also installs a long-press handler that either starts a
 * drag through the adapter's touch helper or opens an options dialog. The dialog toggles the app
 * in the model's favorites feed or switches the list to a custom icon selection state. Clicks are
 * passed to the item's own click handling, which opens the app.
 */
package unnamed

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconInfo
import dralalio.launcher.scrollbar.ScrollbarEntry

/**
 * The row of an installed app: a click opens it, a long press drags it or opens its options.
 */
class FeedItemTile(launcherContext: LauncherContext, item: FeedItem, scrollbar: ScrollbarEntry? = null) :
    WrappableItem(launcherContext, TileAdapter.TYPE_TEXT_ICON, item, scrollbar = scrollbar),
    WrapperItem, SelectableItem, ActiveItem {

    override val item: FeedItem
        get() = wrapped

    /**
     * The private setter means only this class can change it; in the code shown, only deselect
     * does.
     */
    override var isSelected = false
        private set

    /**
     * A selected row counts as inactive, and an unselected one as active.
     */
    override val isActive: Boolean
        get() = !isSelected

    override fun deselect() {
        isSelected = false
    }

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        // Set on every bind, because holders are reused between rows.
        data.itemView.isActivated = isSelected
        // Rows are dragged while they are arranged (state 6); elsewhere a long press opens the
        // app's options.
        data.itemView.setOnLongClickListener {
            if (launcher.listController.getStateCode() == 6) {
                // touchHelper can be null when no scroll controller has attached one; the long
                // press is still consumed.
                adapter.touchHelper?.startDrag(data)
            } else {
                showOptions(it.context)
            }
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    /** Adds the app to the favorites or takes it off, or opens its custom icons. */
    private fun showOptions(context: Context) {
        val favorites = launcher.model.feed
        // Checked once when the dialog opens, so the first option's label and its action agree
        // even if the favorites change in the meantime.
        val favorite = favorites.containsItem(item)
        val options = listOf(if (favorite) R.string.app_options_remove_favorite else R.string.app_options_add_favorite, R.string.app_options_edit_icon)
        with(MaterialDialog(context)) {
            title(text = item.name.toString())
            // Index 0 is the favorite toggle and index 1 the icon option, matching the order of
            // options.
            listItems(items = options.map { context.getText(it) }) { _, index, _ ->
                when {
                    index == 1 -> launcher.listController.applyState(SelectCustomIconScreen(launcher, IconInfo(launcher.context, item.packageName), item))
                    favorite -> favorites.removeItems(listOf(item))
                    else -> favorites.addItems(listOf(item))
                }
            }
            show()
        }
    }

    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        item.onClick(launcher, view, this, null)
    }
}
