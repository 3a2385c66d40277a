package unnamed

import dralalio.launcher.core.LauncherContext

/**
 * The search among custom icons (state 12): the rows of the icon screen whose label holds the
 * query.
 */
class SearchCustomIconsScreen(core: LauncherContext, private val source: BaseTile) : BaseTile(core, 12, emptyArray()) {

    private var query = ""

    fun setQuery(text: String) {
        query = text.trim()
        refresh()
    }

    /** An empty search closes when the field loses focus. */
    fun shouldCloseOnFocusLoss(): Boolean = query.isEmpty()

    override fun refresh() {
        items = source.items.filterTo(ArrayList()) { it.label?.contains(query, ignoreCase = true) ?: false }
        super.refresh()
    }
}
