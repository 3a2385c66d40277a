/*
 * Fronts the list controller for the rest of the launcher: state queries, switching between home,
 * search and recents, adding info rows and opening items all delegate to launcher.listController,
 * which the first such call creates. Toolbar refreshes go through ToolbarVisibility, and settings
 * and long presses become TouchController events.
 */
package dralalio.launcher.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import unnamed.BaseTile
import unnamed.FeedItem
import unnamed.FeedItemTile
import unnamed.InfoTestItem
import unnamed.SearchCustomIconsScreen
import unnamed.SearchListener
import unnamed.SearchScreen
import unnamed.SelectCustomIconScreen
import unnamed.TextDrawableItem
import unnamed.TileAdapter
import unnamed.TileItem
import unnamed.WrappableItem

/**
 * The state of the home screen. Its codes are the current tile's id: 0 before the first show,
 * 1 home, 5 search, 6 most used, 11 select custom icon, 12 search custom icons.
 */
class ScreenState(private val launcher: LauncherContext) {

    private val controller
        get() = launcher.listController

    /** Set while a screen loads its rows. */
    var isLoading = false

    fun getState(): Int = controller.getStateCode()

    fun getCurrent(): BaseTile = controller.state

    /** Only the home list takes the fling that opens the search. */
    val isDisplayable: Boolean
        get() = getState() == 1

    /** The home list: the glance swap moves its clock, its suggestion cards take the events. */
    val homeList: SearchListener
        get() = controller.primaryController

    val mostUsed: List<FeedItem>
        get() = launcher.model.mostUsed

    /** The search field took focus at home: the list keeps the home rows and the search opens. */
    fun refreshSelection() {
        controller.refreshSelection()
        showSearch()
    }

    fun clearItems() = controller.clearItems()

    /**
     * Events 3 and 2 go to the attached activity and are dropped when none is attached.
     */
    fun onFabLongPress() = launcher.touchController.handleTouch(3, null)

    fun openSettings() = launcher.touchController.handleTouch(2, null)

    fun showToolbarDemo() = launcher.toolbar().setVisible(true)

    /** Shows or hides the toolbar for the current screen. */
    fun refresh() = launcher.toolbar().updateVisibility()

    fun showInfo(info: InfoTestItem) {
        // An anonymous subclass with a transparent icon; the fixed INFO_ID gives every info row
        // the same id.
        val row = object : TextDrawableItem(launcher, TileAdapter.TYPE_TEXT_ICON, INFO_ID, info.text, ColorDrawable(Color.TRANSPARENT)) {}
        controller.addItems(listOf(row))
    }

    fun resetToHome() = controller.switchToPrimary()

    /** Opens the search, among the custom icons while they show. */
    fun showSearch(): Boolean {
        val current = getCurrent()
        // Wraps the open icon screen so the search stays among custom icons; from any other screen
        // a plain search opens. Returns whether the controller applied the state.
        return controller.applyState(if (current is SelectCustomIconScreen) SearchCustomIconsScreen(launcher, current) else SearchScreen(launcher))
    }

    fun showRecents() = controller.switchToStateTile()

    /** The first show leaves the empty start state for home; suggestions are checked again. */
    fun onResume() {
        // Only code 0 forces home, so a resume elsewhere keeps the current screen.
        if (getState() == 0) resetToHome()
        controller.primaryController.suggestions.refresh()
    }

    /** A change of the current tile refreshes the toolbar. */
    fun onChanged(tile: BaseTile) {
        // Changes of tiles other than the current one are ignored.
        if (tile == getCurrent()) refresh()
    }

    /** The fresh row of the item, in its scrollbar section. */
    fun wrap(item: WrappableItem): TileItem = FeedItemTile(launcher, item.wrapped, item.scrollbar)

    /** Starts the item's app; the screen it was opened from gives way to home. */
    fun open(item: FeedItem, host: BaseTile?) {
        item.open(launcher)
        // Home is restored only when the controller allows a transition from the host; a null host
        // stays put.
        if (host != null && controller.canTransitionTo(host)) resetToHome()
    }

    /** Goes home; forced, home is applied again even when it shows. */
    fun handleHomeKey(forced: Boolean = false) {
        // Clears the loading flag first, so a home key during a load never leaves it set.
        isLoading = false
        if (forced) controller.forceSwitchToPrimary() else controller.switchToPrimary()
    }

    companion object {
        const val INFO_ID = -2L
    }
}
