package dralalio.launcher.util

import android.content.ComponentName

object HomeComponent {

    /**
     * Points at HomeActivity in the dralalio.launcher package and is built once when the object is
     * first used.
     */
    val homeComponent: ComponentName = ComponentName("dralalio.launcher", "dralalio.launcher.ui.HomeActivity")

}
