/*
 * Gson-mapped cost figures: a Double total plus whole-number pay-now and pay-later parts.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

data class EventCost(
    @field:SerializedName("total_cost") var totalCost: Double,
    @field:SerializedName("pay_now") var payNow: Int,
    @field:SerializedName("pay_later") var payLater: Int
)
