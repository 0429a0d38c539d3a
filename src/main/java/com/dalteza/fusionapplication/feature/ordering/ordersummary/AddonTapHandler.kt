/*
 * Calls the presenter's onAddonClicked with whatever id string it is invoked with.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonTapHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {
    override fun invoke(it: String) = receiver.onAddonClicked(it)
}
