package app.booking2

import com.google.gson.annotations.SerializedName

/**
 * Only the total keeps fractions; pay-now and pay-later amounts are whole numbers.
 */
data class EventCost(
    @field:JsonKey("total_cost") var totalCost: Double,
    @field:JsonKey("pay_now") var payNow: Int,
    @field:JsonKey("pay_later") var payLater: Int
)
