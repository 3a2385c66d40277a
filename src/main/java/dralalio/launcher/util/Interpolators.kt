/*
 * Returns a new interpolator on each call: decelerating for views that enter and accelerating for
 * views that leave.
 */
package dralalio.launcher.util

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

object Interpolators {

    fun enterInterpolator(): Interpolator = DecelerateInterpolator()

    fun exitInterpolator(): Interpolator = AccelerateInterpolator()
}
