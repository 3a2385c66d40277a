package dralalio.launcher.core

import unnamed.BaseTile

/**
 * The home screen as the dialogs and suggestions see it: its current tile and its state.
 */
class HomeScreen(private val launcher: LauncherContext) {

    /** Null until the home list exists. */
    val tile: BaseTile?
        get() = if (launcher.hasListController) launcher.listController.state else null

    val screenState: ScreenState
        get() = launcher.screenState
}
