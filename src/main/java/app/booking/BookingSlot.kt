/*
 * Models what a booking-slot screen can show: loading-bay details or a confirmation. Both
 * loading-bay variants share height-limit and opening-hours text. One variant adds an info label
 * state and optional extra text. The other carries the building, floor, day and time choices along
 * with the current indices and entered details.
 */
package app.booking

import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.customview.InfoLabelView
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption
import java.util.Calendar

sealed class BookingSlot {
	sealed class LoadingBayDetails(
		open val heightLimitText: String?,
		open val openingHoursText: String
	) : BookingSlot() {
		class OpeningHoursState(
			heightLimitText: String?,
			openingHoursText: String,
			val infoLabelState: InfoLabelView.State,
			val extraText: String?
		): LoadingBayDetails(heightLimitText, openingHoursText)

		/**
		 * The building and floor indices are nullable, so this state can exist without an index
		 * into the buildings or floors lists.
		 */
		data class AvailableLoadingBay(
			override val heightLimitText: String?,
			override val openingHoursText: String,
			val buildings: List<QuantityPriceOption>,
			val buildingIndex: Int?,
			val floors: List<QuantityPriceOption>,
			val floorIndex: Int?,
			val shop: String?,
			val availableDays: ArrayList<Calendar>,
			val availableTimes: List<QuantityPriceOption>,
			val companyData: String?,
			val vehicleData: String?,
			val regoData: String?
		): LoadingBayDetails(
			heightLimitText,
			openingHoursText
		)
	}

	/**
	 * Carries only a confirmation model and none of the loading-bay text.
	 */
	class ConfirmationState(val confirmationModel: ConfirmationScreenModel) : BookingSlot()
}
