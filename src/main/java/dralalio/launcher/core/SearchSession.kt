/*
 * Owns no state: it reads and writes ScreenState for the current screen and OverlayState for
 * suppression.
 */
package dralalio.launcher.core

/**
 * The home screen's search session as the search presenter drives it: leaving the search states
 * (ScreenState codes 5 search and 12 search custom icons) and the overlay's suppression.
 */
class SearchSession(private val launcher: LauncherContext) {

    /**
     * Leaves a search state for home, then collapses the search field. In that order, the close
     * the collapse reports finds the home state and does not close again.
     */
    fun leaveSearch() {
        val state = launcher.screenState.getState()
        // From any other state nothing changes.
        if (state == 5 || state == 12) {
            launcher.screenState.resetToHome()
            launcher.preferences.requestSearchFocus(false)
        }
    }

    /** The touch at the given time cleared the session: the overlay is no longer suppressed. */
    fun clear(@Suppress("UNUSED_PARAMETER") time: Long) {
        // Only clears the flag; this class never sets it, and the time is not kept.
        launcher.overlayState.suppressed.value = false
    }

    fun clearAll() {
        // Unlike leaveSearch it goes home from any state and does not touch search focus.
        launcher.screenState.clearItems()
        launcher.screenState.resetToHome()
    }

    /** A suppressed overlay blocks opening the search. */
    fun isBlocked() = launcher.overlayState.suppressed.value == true
}
