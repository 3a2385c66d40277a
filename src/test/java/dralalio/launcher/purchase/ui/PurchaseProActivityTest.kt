/*
 * Drives the purchase screen through its lifecycle under Robolectric. It covers the background
 * view, the error shown when the store app is absent, and the order ids that test purchases record
 * and the order-id dialog shows. Each test opens a fresh activity. Purchases recorded through
 * StoreBilling are cleared after every test, so none carry into the next.
 */
package dralalio.launcher.purchase.ui

import android.content.pm.PackageInfo
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import billing.StoreBilling
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.DialogUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open() = Robolectric.buildActivity(PurchaseProActivity::class.java).setup()

    @After
    fun forget() = StoreBilling.clearTestPurchases()

    @Test
    fun backgroundShowsOnceLaidOutAndGoesOnClose() {
        val screen = open()
        // Idling the main looper runs the posted layout pass before the check below.
        shadowOf(getMainLooper()).idle()
        val container = screen.get().backgroundContainer
        assertTrue(container.getChildAt(0).isLaidOut)
        // Destroying the screen must leave the container with no children.
        screen.destroy()
        assertEquals(0, container.childCount)
    }

    @Test
    fun errorTextShowsOnlyWhenTheStoreIsMissing() {
        val error = open().get().findViewById<TextView>(R.id.error_text)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.error_no_play_services), error.text.toString())

        // A package with the store's name makes the store present for screens opened after this
        // point.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = StoreBilling.STORE_PACKAGE })
        assertEquals(View.GONE, open().get().findViewById<View>(R.id.error_text).visibility)
    }

    @Test
    fun orderIdsStayEmptyUntilATestPurchase() {
        val launcher = LauncherApplication.get(app)
        assertEquals(emptyList<String>(), launcher.orderInfo.orderIds.ids)
        StoreBilling.recordTestPurchase("GPA.1")
        assertEquals(listOf("GPA.1"), launcher.orderInfo.orderIds.ids)

        DialogUtil.showOrderIdDialog(launcher, open().get())
        val found = ArrayList<View>()
        // The dialog text may only arrive after later main-looper work. So the looper is idled and
        // the dialog searched up to 300 times, 10 ms apart, before the test fails.
        repeat(300) {
            shadowOf(getMainLooper()).idle()
            ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(found, "GPA.1", View.FIND_VIEWS_WITH_TEXT)
            if (found.isNotEmpty()) return
            Thread.sleep(10)
        }
        throw AssertionError("order id not shown")
    }
}
