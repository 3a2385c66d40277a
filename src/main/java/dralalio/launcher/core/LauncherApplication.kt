/*
 * Builds the shared LauncherContext lazily on first access and exposes it through get, which casts
 * the application context; the cast fails if the manifest names another application class.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context

/**
 * The application named in the manifest. It creates the one LauncherContext that every screen,
 * service and tile of the launcher shares.
 */
class LauncherApplication : Application() {

    val launcher: LauncherContext by lazy { LauncherContext(this) }

    companion object {
        /** Works before the caller's own onCreate, since it goes through the application context. */
        fun get(context: Context): LauncherContext = (context.applicationContext as LauncherApplication).launcher
    }
}
