/*
 * Has no cache: each orderIds read wraps a fresh StoreBilling.queryOrderIds result in OrderIds.
 */
package dralalio.launcher.core

import billing.StoreBilling

/**
 * The app store's purchases of this user. Reading orderIds asks the store each time, so it blocks.
 */
class OrderInfo {
    val orderIds: OrderIds
        get() = OrderIds(StoreBilling.queryOrderIds())

    class OrderIds(val ids: List<String>)
}
