/*
 * Function object that hands the given id straight to the presenter's onAddonClicked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonSelectHandler(
    private val receiver: OrderSummaryPresenter
) : (String) -> Unit {
    override fun invoke(it: String) = receiver.onAddonClicked(it)
}
