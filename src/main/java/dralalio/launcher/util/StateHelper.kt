/*
 * Writes home list state changes to the log, but only while showing is true.
 */
package dralalio.launcher.util

import android.util.Log

/**
 * Logs each state the home list switches to while the home screen shows.
 */
object StateHelper {
    fun showState(showing: Boolean, stateId: Int) {
        if (showing) Log.i("StateHelper", "Home list state: $stateId")
    }
}
