/*
 * Logs search start and close as analytics events, ignoring the start time, and answers a reset by
 * switching the home screen back to home.
 */
package dralalio.launcher.core

import unnamed.LauncherSearchController

/**
 * Follows the search sessions the presenter opens and closes.
 */
class SearchEvents(private val launcher: LauncherContext) : LauncherSearchController.SearchCallback {

    override fun onSearchStarted(startTime: Long) {
        launcher.analytics.logEvent("search_started")
    }

    override fun onSearchClosed() {
        launcher.analytics.logEvent("search_closed")
    }

    override fun onSearchReset() {
        launcher.screenState.resetToHome()
    }
}
