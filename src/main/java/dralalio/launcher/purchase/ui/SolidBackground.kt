package dralalio.launcher.purchase.ui

import dralalio.launcher.R

/**
 * The purchase screen's background: one plain coloured layer.
 */
class SolidBackground(activity: PurchaseProActivity) : PurchaseBackground(activity, R.layout.purchase_background)
