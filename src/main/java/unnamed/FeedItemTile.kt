package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconInfo
import dralalio.launcher.scrollbar.ScrollbarEntry

/**
 * The row of an installed app: a click opens it, a long press selects it or opens its icons.
 */
class FeedItemTile(launcherContext: LauncherContext, item: FeedItem, scrollbar: ScrollbarEntry? = null) :
    WrappableItem(launcherContext, TileAdapter.TYPE_TEXT_ICON, item, scrollbar = scrollbar),
    WrapperItem, SelectableItem, ActiveItem {

    override val item: FeedItem
        get() = wrapped

    override var isSelected = false
        private set

    override val isActive: Boolean
        get() = !isSelected

    override fun deselect() {
        isSelected = false
    }

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        data.itemView.isActivated = isSelected
        // Rows are selected only while they are arranged (state 6), the one state where selection
        // counts; elsewhere a long press opens the app's options: its custom icons.
        data.itemView.setOnLongClickListener {
            if (launcher.listController.getStateCode() == 6) {
                isSelected = !isSelected
                it.isActivated = isSelected
            } else {
                launcher.listController.applyState(SelectCustomIconScreen(launcher, IconInfo(launcher.context, item.packageName), item))
            }
            true
        }
    }

    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        item.onClick(launcher, view, this, null)
    }
}
