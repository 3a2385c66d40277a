/*
 * Implements all three AnimationListener callbacks as empty bodies, so a listener can override
 * only the events it reacts to.
 */
package dralalio.launcher.util

import android.view.animation.Animation

/**
 * An Animation.AnimationListener whose callbacks do nothing; subclasses override the ones they need.
 */
open class AnimationListenerAdapter : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
