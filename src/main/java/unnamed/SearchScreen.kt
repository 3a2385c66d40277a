package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The search (state 5): the apps whose name holds the query.
 */
class SearchScreen(core: LauncherContext) : BaseTile(core, 5, emptyArray()) {

    private var query = ""

    fun setQuery(text: String) {
        query = text.trim()
        refresh()
    }

    /** An empty search closes when the field loses focus. */
    fun shouldCloseOnFocusLoss(): Boolean = query.isEmpty()

    override fun refresh() {
        items = if (query.isEmpty()) ArrayList() else core.model.items
            .filter { it.name.contains(query, ignoreCase = true) }
            .mapTo(ArrayList()) { FeedItemTile(core, it) }
        super.refresh()
    }
}
