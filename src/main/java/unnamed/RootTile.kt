package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The empty state the list starts in (state 0), before the home list first shows.
 */
class RootTile(core: LauncherContext) : BaseTile(core, 0, emptyArray())
