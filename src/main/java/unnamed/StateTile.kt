/*
 * Arranges the favorites with any move allowed; on unregister it publishes the selection through
 * the list controller before the base class tears down.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The favorites to arrange (state 6): rows may be moved, and leaving publishes the list's order
 * to the favorites feed.
 */
class StateTile(core: LauncherContext) : FavoritesTile(core, 6) {

    override fun canMove(from: Int, to: Int): Boolean = true

    override fun unregister() {
        core.listController.publishSelectedItems()
        super.unregister()
    }
}
