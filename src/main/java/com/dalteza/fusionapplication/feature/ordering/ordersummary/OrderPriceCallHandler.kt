/*
 * Turns a boolean callback into a call to the presenter's makeGetOrderPriceCall with that same
 * flag.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class OrderPriceCallHandler(private val receiver: OrderSummaryPresenter) :
    (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        receiver.makeGetOrderPriceCall(isChecked)
    }

}
