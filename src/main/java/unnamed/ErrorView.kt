/*
 * Subclasses implement show and reach the purchase activity and its error text view through the
 * two accessors; textView throws when the layout has no such view.
 */
package unnamed

import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/**
 * An error shown in the purchase screen's text view; subclasses say what to show.
 */
abstract class ErrorView(private val activity: PurchaseProActivity) {
    abstract fun show()

    fun textView(): TextView = activity.findViewById(R.id.error_text)!!

    fun activity(): PurchaseProActivity = activity
}
