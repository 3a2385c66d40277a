/*
 * Gates locale code on the running API level.
 */
package dralalio.launcher.util

import android.os.Build

object SdkFlags {
    /** Configuration.locales exists from API 24. */
    val useLocaleList: Boolean
        get() = Build.VERSION.SDK_INT >= 24
}
