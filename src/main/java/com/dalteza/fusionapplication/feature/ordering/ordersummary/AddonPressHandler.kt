/*
 * Forwards each received addon id unchanged to the presenter's onAddonClicked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddonPressHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {
    override fun invoke(it: String) = receiver.onAddonClicked(it)
}
