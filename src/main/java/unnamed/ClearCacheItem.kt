/*
 * Tile of text-icon type whose click runs its item id through the launcher's item controller, then
 * refreshes view state.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarEntry

class ClearCacheItem(
    launcherContext: LauncherContext,
    item: FeedItem,
    scrollbar: ScrollbarEntry
) : WrappableItem(launcherContext, TileAdapter.TYPE_TEXT_ICON, item, scrollbar = scrollbar) {
    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        launcherContext.itemController()
            .execute(itemId)
        // The refresh comes after execute so the view reflects whatever the controller changed.
        launcherContext.viewState.refresh()
    }
}
