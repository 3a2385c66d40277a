/*
 * Holds the query and, on every refresh, replaces the rows with the current matches before the
 * base class refreshes; subclasses change only what counts as a match.
 */
package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The search (state 5): the apps whose name holds the query.
 */
open class SearchScreen(core: LauncherContext, id: Int = 5) : BaseTile(core, id, emptyArray()) {

    protected var query = ""
        private set

    fun setQuery(text: String) {
        // Trimmed, so a query of only spaces counts as empty.
        query = text.trim()
        refresh()
    }

    /** An empty search closes when the field loses focus. */
    fun shouldCloseOnFocusLoss(): Boolean = query.isEmpty()

    /** The rows that match the query. */
    protected open fun matches(): MutableList<TileItem> = if (query.isEmpty()) ArrayList() else core.model.items
        .filter { it.name.contains(query, ignoreCase = true) }
        .mapTo(ArrayList()) { FeedItemTile(core, it) }

    override fun refresh() {
        // Items are assigned before super.refresh so that the base class works on the new matches.
        items = matches()
        super.refresh()
    }
}
