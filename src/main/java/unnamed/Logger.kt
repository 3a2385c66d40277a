/*
 * Thin wrapper over android.util.Log with one tag; error and warn also record the throwable in
 * lastError, while log does not.
 */
package unnamed

import android.util.Log

/**
 * Logs the launcher's caught errors and keeps the last one.
 */
object Logger {
    private const val TAG = "Launcher"

    /**
     * Volatile, so a throwable recorded on one thread is visible to readers on other threads.
     */
    @Volatile
    var lastError: Throwable? = null
        private set

    fun error(e: Throwable) {
        lastError = e
        Log.e(TAG, e.message, e)
    }

    fun warn(e: Throwable?) {
        if (e != null) lastError = e
        Log.w(TAG, e?.message, e)
    }

    fun log(e: Throwable) {
        Log.i(TAG, e.message, e)
    }
}
