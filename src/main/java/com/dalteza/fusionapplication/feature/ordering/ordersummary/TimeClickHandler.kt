/*
 * Passes a date string and a time string, in that order, to the presenter's onTimeClick.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class TimeClickHandler(private val receiver: OrderSummaryPresenter) :
    (String, String) -> Unit {
    override fun invoke(date: String, time: String) = receiver.onTimeClick(date, time)
}
