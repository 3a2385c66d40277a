/*
 * Narrows the icon screen's rows to those whose label contains the trimmed query, ignoring case,
 * and the base search state refreshes with them.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The search among custom icons (state 12): the rows of the icon screen whose label holds the
 * query.
 */
class SearchCustomIconsScreen(core: LauncherContext, private val source: BaseTile) : SearchScreen(core, 12) {

    /**
     * A null label never matches, and an empty query matches every labeled row, because every
     * string contains the empty string.
     */
    override fun matches(): MutableList<TileItem> =
        source.items.filterTo(ArrayList()) { it.label?.contains(query, ignoreCase = true) ?: false }
}
