package dralalio.launcher.core

/**
 * The home screen's search session as the search presenter drives it: which screen is up
 * (ScreenState codes: 1 home, 5 search, 12 search custom icons) and the search overlay.
 */
class StatusBar(private val launcher: LauncherContext) {

    private val stack = ScreenStack()

    fun screenStack() = stack

    fun screenState() = launcher.screenState.getState()

    /**
     * Leaves a search state for home, then collapses the search field. In that order, the close
     * the collapse reports finds the home state and does not close again.
     */
    fun refreshWindowToken() {
        val state = screenState()
        if (state == 5 || state == 12) {
            launcher.screenState.resetToHome()
            launcher.preferences.requestSearchFocus(false)
        }
    }

    /** The touch at the given time cleared the session: the overlay is no longer suppressed. */
    fun clear(@Suppress("UNUSED_PARAMETER") time: Long) {
        launcher.overlayState.suppressed.value = false
    }

    fun clearAll() {
        launcher.screenState.clearItems()
        launcher.screenState.resetToHome()
    }

    /** A suppressed overlay blocks opening the search. */
    fun isBlocked() = launcher.overlayState.suppressed.value == true

    inner class ScreenStack {

        private val window = WindowState()

        fun windowState() = window

        fun onSearchOpened() {
            launcher.overlayState.active.value = true
        }
    }

    inner class WindowState {

        fun stop() {
            launcher.overlayState.active.value = false
        }

        fun refresh() {
            launcher.toolbar().updateVisibility()
        }
    }
}
