package dralalio.launcher.core

import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Holds the launcher's parts. Each part is created on first use, so parts may refer to each other
 * in any order.
 */
class LauncherContext(private val app: Application) : CoroutineScope by MainScope() {

    val appContext: Context get() = app

}
