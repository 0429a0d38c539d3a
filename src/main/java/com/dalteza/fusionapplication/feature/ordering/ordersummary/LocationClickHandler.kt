/*
 * Passes the string it receives straight through to the presenter's onLocationClick.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class LocationClickHandler(private val receiver: OrderSummaryPresenter) :
    (String) -> Unit {
    override fun invoke(it: String) {
        receiver.onLocationClick(it)
    }
}
