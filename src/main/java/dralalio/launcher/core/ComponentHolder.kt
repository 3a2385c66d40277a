/*
 * Answers whether the launcher is the device's default home app by resolving the main home intent
 * as the system would and comparing the chosen activity with HomeComponent.homeComponent; isReady
 * is its negation, and each read resolves again.
 */
package dralalio.launcher.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import dralalio.launcher.util.HomeComponent

/**
 * The launcher's home component, as the suggestion cards ask about it.
 */
class ComponentHolder(private val launcher: LauncherContext) {

    /** The home component is the device's default home app. */
    val isEnabled: Boolean
        get() {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val info = launcher.appContext.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
            // A null resolution counts as not enabled.
            return info != null && ComponentName(info.packageName, info.name) == HomeComponent.homeComponent
        }

    /** Another app is the default home, so the launcher is ready to be chosen. */
    val isReady: Boolean
        get() = !isEnabled
}
