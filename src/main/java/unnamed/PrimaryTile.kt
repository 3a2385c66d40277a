package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The list handed to another owner (state 3): it shows no rows of its own.
 */
class PrimaryTile(core: LauncherContext) : BaseTile(core, 3, emptyArray())
