/*
 * Shows a feed item as a row with its own view type. The row id comes from the item's id, the
 * content description from its name, and a click opens the item with the clicked view's context.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * A row that shows one feed item through its own view type.
 */
abstract class TileViewHolder(
    launcherContext: LauncherContext,
    val tag: Int,
    val span: Int,
    viewType: Int,
    val item: FeedItem
) : TileItem(launcherContext, viewType, item.id) {

    protected fun launcher(): LauncherContext = launcherContext

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        data.itemView.contentDescription = item.name
    }

    override fun onClick(holder: TileAdapter.TileHolder, view: View) = item.open(launcherContext, view.context)
}
