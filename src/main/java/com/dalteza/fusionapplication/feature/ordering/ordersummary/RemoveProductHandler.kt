/*
 * Passes the received string id unchanged to the presenter's onRemoveProductClicked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class RemoveProductHandler(
    private val receiver: OrderSummaryPresenter
) : (String) -> Unit {
    override fun invoke(it: String) = receiver.onRemoveProductClicked(it)
}
