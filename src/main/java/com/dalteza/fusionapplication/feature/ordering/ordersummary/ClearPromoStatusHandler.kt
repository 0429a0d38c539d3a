/*
 * Hands the given promo code to the presenter's clearPromoStatus each time it is invoked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class ClearPromoStatusHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {
    override fun invoke(code: String) {
        receiver.clearPromoStatus(code)
    }
}
