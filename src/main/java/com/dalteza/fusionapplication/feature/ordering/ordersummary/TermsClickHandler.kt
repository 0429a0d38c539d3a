/*
 * No-argument function object that calls the presenter's onTermsClicked when invoked.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import kotlin.jvm.functions.Function0

class TermsClickHandler(private val receiver: OrderSummaryPresenter) : Function0<Unit> {
    override fun invoke() = receiver.onTermsClicked()
}
