/*
 * Zero-argument function object that calls the presenter's onRemovePromoClicked each time it is
 * invoked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import kotlin.jvm.functions.Function0

class RemovePromoHandler(private val receiver: OrderSummaryPresenter) : Function0<Unit> {
    override fun invoke() {
        receiver.onRemovePromoClicked()
    }
}
