/*
 * Base for purchase-screen backgrounds: construction inflates the layout and adds it to the
 * activity's background container, onCreateSuspend waits for its layout before onShow runs
 * onCreate, and onHide removes the view.
 */
package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import dralalio.launcher.util.waitForLayout

abstract class PurchaseBackground(val activity: PurchaseProActivity, @LayoutRes layoutId: Int) {
    protected val container: ViewGroup = activity.backgroundContainer

    protected val inflatedView = activity.layoutInflater.inflate(layoutId, container, false) as ViewGroup

    suspend fun onCreateSuspend() {
        inflatedView.waitForLayout()
        onShow()
    }

    open fun onAttach() {}

    protected open suspend fun onCreate() {}

    /**
     * Subclasses overriding onShow must call super to keep onCreate running.
     */
    open suspend fun onShow() {
        onCreate()
    }

    open suspend fun onHide() {
        container.removeView(inflatedView)
    }

    open fun onDetach() {}

    init {
        container.addView(inflatedView)
    }
}
