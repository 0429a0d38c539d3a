/*
 * Passes a unique item id and its new count straight to the presenter's onAmountChanged.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AmountChangedHandler(private val receiver: OrderSummaryPresenter) :
    (String, Int) -> Unit {
    override fun invoke(uniqueId: String, count: Int) = receiver.onAmountChanged(uniqueId, count)
}
