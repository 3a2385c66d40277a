/*
 * Shows no rows, and isClickable reports false so that clicks are ignored.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The list while an overlay suppresses it (state 7): no rows, and no clicks.
 */
class SuppressedTile(core: LauncherContext) : BaseTile(core, 7, emptyArray()) {
    override fun isClickable(): Boolean = false
}
