package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarEntry

class ClearCacheItem(
    launcherContext: LauncherContext,
    name: FeedItem,
    scrollbar: ScrollbarEntry
) : WrappableItem(launcherContext, 0, name, scrollbar = scrollbar) {
    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        // Runs the action for itemId first, then refreshes the view state so the result is shown.
        launcherContext.itemController()
            .execute(itemId)
        launcherContext.viewState.refresh()
    }
}
