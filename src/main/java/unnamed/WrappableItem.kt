/*
 * Wraps a feed item as a row whose label and text row show the item's name and icon. The row id
 * defaults to the item's id, and the scrollbar section is optional.
 */
package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarEntry

/**
 * A row showing one feed item, in the scrollbar section given. The wrapper factory can replace it.
 */
open class WrappableItem(
    launcherContext: LauncherContext,
    viewType: Int,
    val wrapped: FeedItem,
    id: Long = wrapped.id,
    val scrollbar: ScrollbarEntry? = null
) : TileItem(launcherContext, viewType, id) {

    open var flags: Int = 0

    override val label: CharSequence?
        get() = wrapped.name

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        (data as? TileAdapter.TextIconHolder)?.show(wrapped.name, wrapped.getIcon(launcherContext.context))
    }
}
