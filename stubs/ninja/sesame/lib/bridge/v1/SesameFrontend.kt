// Stand-in for the outside Sesame integration library (ninja.sesame.lib.bridge.v1), which is not
// available here. It keeps the dialog the launcher configures and shows it; the positive button
// turns the integration on, the negative one leaves it off. Nothing outside this app is reached.
package ninja.sesame.lib.bridge.v1

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View

object SesameFrontend {

    private const val PREFS = "sesame_frontend"
    private const val KEY_ENABLED = "integration_enabled"

    private var layoutRes = 0
    private var positiveId = 0
    private var negativeId = 0
    private var prefs: SharedPreferences? = null

    fun setIntegrationDialog(context: Context, layoutRes: Int, positiveId: Int, negativeId: Int) {
        this.layoutRes = layoutRes
        this.positiveId = positiveId
        this.negativeId = negativeId
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /** Shows the configured layout; returns the dialog, or null before setIntegrationDialog. */
    fun showIntegrationDialog(activity: Activity): Dialog? {
        if (layoutRes == 0) return null
        val dialog = Dialog(activity)
        val view = activity.layoutInflater.inflate(layoutRes, null)
        dialog.setContentView(view)
        view.findViewById<View>(positiveId)?.setOnClickListener {
            prefs?.edit()?.putBoolean(KEY_ENABLED, true)?.apply()
            dialog.dismiss()
        }
        view.findViewById<View>(negativeId)?.setOnClickListener {
            prefs?.edit()?.putBoolean(KEY_ENABLED, false)?.apply()
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }
}
