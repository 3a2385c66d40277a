package dralalio.launcher.core

import unnamed.LauncherSearchController

/**
 * Follows the search sessions the presenter opens and closes.
 */
class SearchEvents(private val launcher: LauncherContext) : LauncherSearchController.SearchCallback {

    /** Start time of the open session; 0 while none is open. */
    var startTime = 0L
        private set

    override fun onSearchStarted(startTime: Long) {
        this.startTime = startTime
        launcher.analytics.logEvent("search_started")
    }

    override fun onSearchClosed() {
        startTime = 0L
        launcher.analytics.logEvent("search_closed")
    }

    override fun onSearchReset() {
        launcher.screenState.resetToHome()
    }
}
