/*
 * Forwards the whole clicked CartProductAdapterItem, not just an id, to the presenter's
 * onProductClicked, acting as a one-argument function object.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import com.dalteza.fusionapplication.feature.ordering.ordersummary.model.CartProductAdapterItem

class ProductClickedHandler(private val receiver: OrderSummaryPresenter) :
    (CartProductAdapterItem) -> Unit {
    override fun invoke(it: CartProductAdapterItem) = receiver.onProductClicked(it)
}
