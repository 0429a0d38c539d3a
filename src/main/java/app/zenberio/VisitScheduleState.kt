/*
 * Holds the visit scheduling screen as one of two sealed states: an editable view of hours, types,
 * days and times, or a confirmation.
 */
package app.zenberio

import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption
import java.util.Calendar

sealed class VisitScheduleState {

    data class ViewState(
        val openingHours: String,
        val visitTypes: List<QuantityPriceOption>,
        val availableArrivalDays: Array<Calendar> = emptyArray(),
        val availableDepartureDays: Array<Calendar> = emptyArray(),
        val floorFieldText: String? = null,
        val floorInfoText: String? = null,
        val arrivalTimeFrom: String? = null,
        val arrivalTimeTo: String? = null,
        val departureTimeFrom: String? = null,
        val departureTimeTo: String? = null,
    ) : VisitScheduleState()

    class ConfirmedState(val confirmationModel: ConfirmationScreenModel) : VisitScheduleState()
}
