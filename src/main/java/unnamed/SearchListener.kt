package unnamed

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.HomeSuggestionManager

/**
 * The home list (state 1): the at-a-glance clock, the suggestion cards and the favorites.
 */
class SearchListener(launcher: LauncherContext, val itemList: ItemList) : FavoritesTile(launcher, 1) {

    /** The suggestion cards shown. */
    val tiles = ArrayList<TileItem>()

    internal val suggestions by lazy { HomeSuggestionManager(core, this) }

    private var clockFirst = true

    private val clock = object : TileItem(launcher, TileAdapter.TYPE_CLOCK, CLOCK_ID) {
        override fun bind(data: TileAdapter.TileHolder) {
            super.bind(data)
            (data as? ClockTile)?.run {
                applySettings()
                updateWeather()
            }
        }
    }

    override fun buildItems(favorites: List<TileItem>): List<TileItem> =
        if (clockFirst) listOf(clock) + tiles + favorites else tiles + favorites + clock

    /** Shows or hides a suggestion card. */
    fun onItemChanged(item: TileItem, visible: Boolean) {
        if (visible) {
            if (item !in tiles) tiles.add(item)
        } else {
            tiles.remove(item)
        }
        if (isAttachedInAdapter()) refresh()
    }

    /** Checks the suggestion card with this id again. */
    fun dispatchEvent(id: Int) = suggestions.updateItemById(id)

    /** Moves the at-a-glance clock between the top and the bottom of the list. */
    fun swapPosition() {
        clockFirst = !clockFirst
        if (isAttachedInAdapter()) refresh()
    }

    companion object {
        const val CLOCK_ID = -1L
    }
}
