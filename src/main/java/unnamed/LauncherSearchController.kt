/*
 * Tracks the home screen's lifecycle, touches and key presses to decide when the search overlay
 * opens, closes or resets. The active flag is set by start and cleared by onCreate or onDestroy,
 * and it gates the search actions. searchOpen keeps startSearch from showing the overlay twice
 * until onPause clears it. onPause stamps lastPauseTime, which onUserInteraction later compares
 * against to choose between a full reset and a keyguard dismissal. Screen states arrive as plain
 * integers from launcher.screenState.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity
import java.lang.System.currentTimeMillis

class LauncherSearchController(private val launcher: LauncherContext) {
    private val inputMethodManager = launcher.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Times are in milliseconds from currentTimeMillis; lastClickTime moves only when a home key
     * press gets past the 300 ms debounce in handleHomeKey.
     */
    private var lastClickTime: Long = 0
    private var lastTouchTime: Long = 0
    private var lastPauseTime: Long = 0

    /**
     * searchOpen stays true from startSearch until onPause, even across closeSearch, which never
     * touches it.
     */
    private var active = false
    private var searchOpen = false

    /**
     * The presenter outlives the activity, so a new activity starts it from scratch.
     */
    fun onCreate() {
        active = false
        searchOpen = false
    }

    /** A home screen that stops or goes after a newer one has started leaves the presenter to that one. */
    fun onDestroy() {
        if (launcher.isShowing) return
        active = false
        NotificationListener.clearCallback()
    }

    fun onStart(activity: HomeActivity) {
        start()
    }

    /**
     * Back or toolbar navigation: closes the search, or goes home from any other screen.
     */
    fun dispatchCommand() {
        when (launcher.screenState.getState()) {
            1 -> return
            5, 12 -> closeSearch()
            else -> launcher.screenState.resetToHome()
        }
    }

    fun onPause() {
        // Only an open search is torn down here; the toolbar is hidden and the pause time stamped
        // either way.
        if (active && searchOpen) {
            searchOpen = false

            launcher.searchOverlay.reset()
            launcher.popups.dismiss()

            launcher.searchListener().onSearchClosed()
        }
        launcher.toolbar().setVisible(false)
        NotificationListener.isConnected
        lastPauseTime = currentTimeMillis()
    }

    fun onResume() {
        // Resuming an active controller leaves the search state, but searchOpen keeps whatever
        // value onPause left.
        launcher.toolbar().updateVisibility()
        if (active) {
            closeSearch()
        }
    }

    fun onStop() {
        if (launcher.isShowing) return
        launcher.toolbar().hideOnStop()
        if (active) {
            launcher.searchOverlay.reset()
        }
    }

    fun start() {
        active = true
        // Shows the overlay and notifies the listener, then at once leaves the session's search
        // state; searchOpen stays true, so later startSearch calls do nothing until onPause.
        startSearch(currentTimeMillis())
        closeSearch()
    }

    fun closeSearch() {
        launcher.searchSession.leaveSearch()
        launcher.toolbar().updateVisibility()
    }

    fun openSearch() {
        if (active) {
            shouldOpenSearch()
        }
    }

    fun onUserInteraction(activity: HomeActivity) {
        lastTouchTime = currentTimeMillis()
        launcher.toolbar().setVisible(true)

        if (active && !searchOpen) {
            // Only reset the home screen when it was left for more than five seconds
            if (lastTouchTime > lastPauseTime + 5000) {
                val screenState = launcher.screenState.getState()
                when (screenState) {
                    // In states 0, 1 and 5 the session leaves search unless a popup shows; only
                    // states 1 and 5 also notify a reset and rewind scrolling.
                    0, 1, 5 -> {
                        shouldOpenSearch(true)
                        if (screenState != 0) {
                            launcher.searchListener().onSearchReset()
                            // Posting defers the scroll reset until the current work on this
                            // thread's looper has finished.
                            Handler().post {
                                activity.scrollController.reset()
                            }
                        }
                    }
                }
            }
            else {
                // For example, a pause at 10000 and a touch at 14000 fails the five-second check,
                // so the keyguard is dismissed and the screen state is kept.
                launcher.keyguard().dismiss()
            }

            // Runs on every touch while the search is active and closed: it stamps the session and
            // reopens the overlay through startSearch.
            launcher.searchSession.clear(lastTouchTime)
            startSearch(lastTouchTime)
        }
    }

    fun handleHomeKey(activity: HomeActivity, back: Boolean) {
        fun hideKeyboard() {
            val windowToken = activity.getWindowTokenValue()
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
        }

        if (active) {
            // Example: an accepted press at 1000 ignores one at 1250, and lastClickTime stays
            // 1000, so a press at 1350 is accepted.
            val time = currentTimeMillis()
            // Ignore presses that follow each other within 300 ms
            if (time > lastClickTime + 300) {
                // A home press, or a back press within 300 ms of a touch, only hides the keyboard.
                // A later back press clears everything on state 0 when the HOME_SEARCH preference
                // is on, and otherwise leaves search.
                if (!back || time <= lastTouchTime + 300) {
                    hideKeyboard()
                }
                else if (launcher.screenState.getState() == 0 && launcher.preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
                    launcher.searchSession.clearAll()
                }
                else {
                    shouldOpenSearch(true)
                }
                lastClickTime = time
            }
        }
    }

    /**
     * Returns false whenever a popup shows. With source true it leaves the search states and
     * returns true. Without it, returns true only if locked, the search overlay is visible or the
     * search session is blocked.
     */
    fun shouldOpenSearch(source: Boolean = false): Boolean {
        return when {
            // The popup check comes first, so even with source true nothing is left while a popup
            // shows.
            launcher.popups.isShowing() ->
                false
            launcher.keyguard().isLocked() && !source ->
                true
            launcher.searchOverlay.isVisible() && !source ->
                true
            else -> {
                when {
                    source ->
                        launcher.searchSession.leaveSearch()
                    launcher.searchSession.isBlocked() ->
                        return true
                }
                source
            }
        }
    }

    /**
     * Does nothing when inactive or already open, so the notification callback is registered at
     * most once per open.
     */
    private fun startSearch(time: Long): Unit {
        if (active && !searchOpen) {
            searchOpen = true

            NotificationListener.registerCallback(launcher.notifications)

            launcher.searchOverlay.show()

            launcher.onHomeVisible()
            launcher.searchListener().onSearchStarted(time)
        }
    }

    /**
     * startTime is the currentTimeMillis value at which startSearch opened the search.
     */
    interface SearchCallback {
        fun onSearchStarted(startTime: Long)

        fun onSearchClosed()

        fun onSearchReset()
    }

    companion object
}
