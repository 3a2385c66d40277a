// Stand-in for the app store's billing service, which cannot be had here. It is no shop: it
// answers unpaid, with no order ids, and the app never sets a purchase. Only a test's own call to
// recordTestPurchase adds one. The store counts as present when its app is installed.
package billing

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.CopyOnWriteArrayList

object StoreBilling {
    /** The package of the app store whose services billing needs. */
    const val STORE_PACKAGE = "com.android.vending"

    private val orderIds = CopyOnWriteArrayList<String>()

    /** Whether the store's services are installed on this device. */
    fun isAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The order ids of the purchases made; blocking, like a query to the store. */
    fun queryOrderIds(): List<String> = orderIds.toList()

    /** For tests only: records a purchase under this order id. */
    fun recordTestPurchase(orderId: String) {
        orderIds += orderId
    }

    /** For tests only: forgets every recorded purchase. */
    fun clearTestPurchases() {
        orderIds.clear()
    }
}
