package dralalio.launcher.core

import unnamed.BaseTile

/**
 * The home screen as the dialogs see it: its current tile.
 */
class HomeScreen(private val launcher: LauncherContext) {

    /** Null until the home list exists. */
    val tile: BaseTile?
        get() = if (launcher.hasListController) launcher.listController.state else null
}
