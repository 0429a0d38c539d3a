/*
 * Forwards a boolean checked state unchanged to the presenter's onCheckChanged each time it is
 * invoked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class CheckChangedHandler(private val receiver: OrderSummaryPresenter) :
    (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        receiver.onCheckChanged(isChecked)
    }
}
