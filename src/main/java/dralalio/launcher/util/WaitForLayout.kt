/*
 * Suspends the caller until the view's next layout pass by registering a one-shot layout change
 * listener.
 */
package dralalio.launcher.util

import android.view.View
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until the view has been laid out; returns at once if it already is and no new layout is
 * pending.
 */
suspend fun View.waitForLayout() {
    if (isLaidOut && !isLayoutRequested)
        return

    suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener removes itself before resuming, so it fires only once.
                v.removeOnLayoutChangeListener(this)
                cont.resume(Unit)
            }
        }
        addOnLayoutChangeListener(listener)
        // The cancellation handler may run on another thread, so the removal is posted to the
        // view.
        cont.invokeOnCancellation { post { removeOnLayoutChangeListener(listener) } }
    }
}
