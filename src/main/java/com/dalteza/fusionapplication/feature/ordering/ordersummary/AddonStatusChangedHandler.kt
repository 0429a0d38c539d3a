/*
 * Forwards a product's unique id, an addon id and its checked state, in that order, to the
 * presenter's onAddonStatusChanged.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonStatusChangedHandler(private val receiver: OrderSummaryPresenter) :
    (String, String, Boolean) -> Unit {
    override fun invoke(uniqueProductId: String, addonId: String, isChecked: Boolean) =
        receiver.onAddonStatusChanged(uniqueProductId, addonId, isChecked)
}
