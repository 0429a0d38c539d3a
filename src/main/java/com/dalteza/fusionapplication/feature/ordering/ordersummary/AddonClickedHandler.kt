/*
 * Adapts the presenter to a (String) -> Unit that passes an addon id to onAddonClicked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonClickedHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {
    override fun invoke(id: String) = receiver.onAddonClicked(id)
}
