package dralalio.launcher.core

/**
 * The home screen's search session as the search presenter drives it: which screen is up
 * (ScreenState codes: 1 home, 5 search, 12 search custom icons), the search overlay, and the last
 * touch that cleared the session.
 */
class StatusBar(private val launcher: LauncherContext) {

    private val stack = ScreenStack()

    /** Time of the last touch that cleared the session; 0 before the first. */
    var lastCleared = 0L
        private set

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

    fun clear(time: Long) {
        lastCleared = time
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
