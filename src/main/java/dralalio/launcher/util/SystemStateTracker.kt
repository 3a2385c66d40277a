/*
 * Builds a fingerprint from locale, app version code and SDK level, stores it, and reports whether
 * it differs from the stored copy. The companion helpers keep a separate update timestamp in the
 * same preferences.
 */
package dralalio.launcher.util

import android.os.Build
import dralalio.launcher.core.FeedFile
import java.util.Locale

internal class SystemStateTracker(
    private val core: FeedFile
) {

    /**
     * Computed once at construction; for example, locale "en-US", version code 300 and SDK 33 give
     * "en-US-300-33-1".
     */
    private val systemState = "${
    if (SdkFlags.useLocaleList) {
        core.context.resources.configuration.locales.toLanguageTags()
    } else {
        @Suppress("DEPRECATION")
        Locale.getDefault().toString()
    }
    }-${
    core.appInfo.versionCode
    }-${
    Build.VERSION.SDK_INT
    }-1"

    companion object {

        fun saveUpdateTime(core: FeedFile): Long {
            val currentTime = System.currentTimeMillis()
            core.prefs
                .edit()
                .putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", currentTime).apply()
            return currentTime
        }

        fun getLastUpdateTime(core: FeedFile): Long {
            val lastTime = core.prefs.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0)
            // A stored 0 counts as never set, so the first read saves and returns the current
            // time.
            return if (lastTime == 0L) saveUpdateTime(core) else lastTime
        }

    }

    fun saveState() {
        if (!hasStateChanged()) return
        core.prefs
            .edit()
            .putString("dralalio.launcher.key.SYSTEM_STATE", systemState)
            .apply()
    }

    /**
     * A state that was never saved reads as null and so always counts as changed.
     */
    fun hasStateChanged(): Boolean {
        val savedState = core.prefs
            .getString("dralalio.launcher.key.SYSTEM_STATE", null)
        return systemState != savedState
    }

}
