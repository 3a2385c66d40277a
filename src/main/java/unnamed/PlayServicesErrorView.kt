/*
 * Reveals the inherited error text view and fills it with the error_no_play_services string taken
 * from the activity's resources.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

class PlayServicesErrorView(activity: PurchaseProActivity) : ErrorView(activity) {
    override fun show() {
        textView().apply {
            visibility = View.VISIBLE
            text = activity().getText(R.string.error_no_play_services)
        }
    }
}
