/*
 * Both flags start false; SearchOverlay drives active, and SearchSession clears suppressed and
 * reads it to block search.
 */
package dralalio.launcher.core

import androidx.lifecycle.MutableLiveData

/**
 * Whether the search overlay over the home screen is shown. Suppressed hides it even while active.
 */
class OverlayState(private val launcher: LauncherContext) {

    val suppressed = MutableLiveData<Boolean>(false)
    val active = MutableLiveData<Boolean>(false)
}
