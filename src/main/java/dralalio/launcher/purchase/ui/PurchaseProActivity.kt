/*
 * Shows the Pro purchase screen. onCreate attaches a SolidBackground and starts its suspending
 * setup on the application's coroutine scope. The job is kept so that onDestroy can cancel it
 * before hiding and detaching the background. When the store's billing is unavailable, an error
 * view is shown as well.
 */
package dralalio.launcher.purchase.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import billing.StoreBilling
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ActivityViewFinder
import dralalio.launcher.util.ViewDelegate
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.PlayServicesErrorView

/**
 * The Pro upgrade screen: its background is shown once laid out, and the store's error when its
 * services are missing.
 */
class PurchaseProActivity : AppCompatActivity() {
    /**
     * Looked up among the activity's views, so it resolves only after setContentView.
     */
    val backgroundContainer: ViewGroup by ViewDelegate(ActivityViewFinder(this), R.id.background_container)

    private lateinit var background: PurchaseBackground
    private var showJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_pro)

        background = SolidBackground(this)
        // Attached before its setup coroutine starts, so setup finds it attached.
        background.onAttach()
        // Runs on the application's scope, not the activity's, hence the explicit cancel in
        // onDestroy.
        showJob = LauncherApplication.get(this).launch { background.onCreateSuspend() }

        if (!StoreBilling.isAvailable(this))
            PlayServicesErrorView(this).show()
    }

    override fun onDestroy() {
        showJob?.cancel()
        // UNDISPATCHED runs the body at once within this call until its first suspension, so
        // hiding starts before super.onDestroy.
        LauncherApplication.get(this).launch(start = CoroutineStart.UNDISPATCHED) {
            background.onHide()
            background.onDetach()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Opens the screen on top of the given activity.
         */
        fun start(launcher: LauncherContext, activity: Activity) {
            activity.startActivity(Intent(activity, PurchaseProActivity::class.java))
        }
    }
}
