package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * A row that can be expanded, at index in its section and spanning span columns. Its tag is its
 * view type and its id is the payload it stands for.
 */
open class ExpandableItem(
    context: LauncherContext,
    val index: Int,
    val span: Int,
    val tag: Int,
    payload: Long
) : WrappableItem(context, tag, FeedItem.NONE, payload)
