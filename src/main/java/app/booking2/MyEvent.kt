/*
 * Describes one booked event session as Gson maps it from JSON, keeping dates, times, cost and
 * statuses as raw strings for display.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

data class MyEvent(
    @field:SerializedName("bookingid") val bookingId: String? = null,
    @field:SerializedName("Label") val label: String? = null,
    @field:SerializedName("EventType") val eventType: String? = null,
    @field:SerializedName("eventid") val eventId: String? = null,
    @field:SerializedName("sessionid") val sessionId: String? = null,
    @field:SerializedName("title") val title: String? = null,
    @field:SerializedName("location") val location: String? = null,
    @field:SerializedName("display_reserve") val displayReserve: String? = null,
    @field:SerializedName("display_image_tag") val displayImageTag: Boolean = false,
    @field:SerializedName("image") val image: String? = null,
    @field:SerializedName("images") val images: List<String>? = null,
    @field:SerializedName("cost") val cost: String? = null,
    @field:SerializedName("user_can_cancel") val allowCancellation: Boolean? = false,
    @field:SerializedName("cancelled") val isCancelled: Boolean? = false,
    @field:SerializedName("refund_status") val refundStatus: String? = null,
    @field:SerializedName("is_free_event") val isFreeEvent: Boolean? = false,
    @field:SerializedName("short_timezone") val shortTimeZone: String? = null,
    @field:SerializedName("timezone") val timeZone: String? = null,
    @field:SerializedName("session_time") val sessionStartTime: String? = null,
    @field:SerializedName("start_end_time") val startEndTime: String? = null,
    @field:SerializedName("session_end_time") val sessionEndTime: String? = null,
    @field:SerializedName("next_session_date") val nextSessionDate: String? = null,
    @field:SerializedName("user_booked_date_time") val userBookedDateTime: String? = null,
    @field:SerializedName("booked_iso") val userBookedIsoDateTime: String? = null,
    @field:SerializedName("display_session_time") val displaySessionTime: String? = null,
    @field:SerializedName("duration") val duration: String? = null,
    @field:SerializedName("payment_status") val paymentStatus: String? = null,
    @field:SerializedName("payment_text") val paymentStatusText: String? = null,
)
