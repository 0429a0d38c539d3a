/*
 * Relays its three arguments (unique product id, addon id, checked flag) unchanged and in the same
 * order to the presenter's onAddonStatusChanged.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonStatusHandler(private val receiver: OrderSummaryPresenter) :
    (String, String, Boolean) -> Unit {
    override fun invoke(uniqueProductId: String, addonId: String, isChecked: Boolean) =
        receiver.onAddonStatusChanged(uniqueProductId, addonId, isChecked)
}
