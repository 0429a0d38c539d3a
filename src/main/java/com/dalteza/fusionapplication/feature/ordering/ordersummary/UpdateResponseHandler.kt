/*
 * Forwards a selected time followed by a selected date, keeping that order, to the presenter's
 * updateResponse method.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

class UpdateResponseHandler(private val receiver: OrderSummaryPresenter) :
    (String, String) -> Unit {

    override fun invoke(selectedTime: String, selectedDate: String) =
        receiver.updateResponse(selectedTime, selectedDate)

}
