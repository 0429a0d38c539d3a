/*
 * Wraps the presenter as a (String) -> Unit that forwards each promo code unchanged to
 * onAddPromoClicked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class AddPromoHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {

    override fun invoke(code: String) {
        receiver.onAddPromoClicked(code)
    }

}
