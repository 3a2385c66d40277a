/*
 * Assembles the home list from the clock, an optional primary widget, the visible suggestion cards
 * and the favorites with their notification rows, in an order that one flag flips. Card visibility
 * changes and clock swaps both go through update, which rebuilds the rows only while this state is
 * attached to the adapter.
 */
package unnamed

import android.view.ViewGroup
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.HomeSuggestionManager

/**
 * The home list (state 1): the at-a-glance clock, the suggestion cards and the favorites.
 */
class SearchListener(launcher: LauncherContext, val itemList: ItemList) : FavoritesTile(launcher, 1) {

    /** The suggestion cards shown. */
    val tiles = ArrayList<TileItem>()

    /**
     * Built on first access rather than when the state is constructed.
     */
    internal val suggestions by lazy { HomeSuggestionManager(core, this) }

    /**
     * True puts the clock and widget above the cards and favorites; false puts them below.
     */
    private var clockFirst = true

    /**
     * The fixed id keeps the clock the same row across rebuilds; each bind reapplies the clock
     * settings and weather when the holder is a ClockTile.
     */
    private val clock = object : TileItem(launcher, TileAdapter.TYPE_CLOCK, CLOCK_ID) {
        override fun bind(data: TileAdapter.TileHolder) {
            super.bind(data)
            (data as? ClockTile)?.run {
                applySettings()
                updateWeather()
            }
        }
    }

    private val primaryWidget: ResizableWidget?
        get() = core.widgetHost.primarySlot.widget as? ResizableWidget

    // The picked widget's view, as its last reload built it.
    private val widget = object : TileItem(launcher, TileAdapter.TYPE_WIDGET, WIDGET_ID) {
        // The widget view is detached from any earlier parent first, because a view can have only
        // one parent and addView would throw otherwise.
        override fun bind(data: TileAdapter.TileHolder) {
            super.bind(data)
            val view = primaryWidget?.view ?: return
            (view.parent as? ViewGroup)?.removeView(view)
            (data.itemView as ViewGroup).run {
                removeAllViews()
                addView(view)
            }
        }
    }

    override fun buildItems(favorites: List<TileItem>): List<TileItem> {
        val apps = core.notifications.addRows(favorites)
        // The widget row is included only while the primary slot holds a resizable widget that has
        // a view; otherwise only the clock is on top.
        val top = listOf(clock) + listOfNotNull(widget.takeIf { primaryWidget?.view != null })
        // With clockFirst true the order is clock, widget, cards, apps; after swapPosition it is
        // cards, apps, clock, widget.
        return if (clockFirst) top + tiles + apps else tiles + apps + top
    }

    /** Shows or hides a suggestion card. */
    fun onItemChanged(item: TileItem, visible: Boolean) {
        if (visible) {
            // The membership check keeps a card from appearing twice when it is made visible
            // again.
            if (item !in tiles) tiles.add(item)
        } else {
            tiles.remove(item)
        }
        update()
    }

    /** Checks the suggestion card with this id again. */
    fun dispatchEvent(id: Int) = suggestions.updateItemById(id)

    /** Moves the at-a-glance clock between the top and the bottom of the list. */
    fun swapPosition() {
        clockFirst = !clockFirst
        update()
    }

    /** Builds the rows again while they show. */
    fun update() {
        if (isAttachedInAdapter()) refresh()
    }

    companion object {
        const val CLOCK_ID = -1L
        const val WIDGET_ID = -3L
    }
}
