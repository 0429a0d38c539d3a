package app.booking2

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the class can be built with no arguments. The flags are nullable
 * yet default to false, so test them with == true. Keys differ from property names and mix cases,
 * such as "Label" and "booked_iso"; properties can be renamed but keys must stay unchanged.
 */
data class MyEvent(
    @field:JsonKey("bookingid") val bookingId: String? = null,
    @field:JsonKey("Label") val label: String? = null,
    @field:JsonKey("EventType") val eventType: String? = null,
    @field:JsonKey("eventid") val eventId: String? = null,
    @field:JsonKey("sessionid") val sessionId: String? = null,
    @field:JsonKey("title") val title: String? = null,
    @field:JsonKey("location") val location: String? = null,
    @field:JsonKey("display_reserve") val displayReserve: String? = null,
    @field:JsonKey("display_image_tag") val displayImageTag: Boolean = false,
    @field:JsonKey("image") val image: String? = null,
    @field:JsonKey("images") val images: List<String>? = null,
    @field:JsonKey("cost") val cost: String? = null,
    @field:JsonKey("user_can_cancel") val allowCancellation: Boolean? = false,
    @field:JsonKey("cancelled") val isCancelled: Boolean? = false,
    @field:JsonKey("refund_status") val refundStatus: String? = null,
    @field:JsonKey("is_free_event") val isFreeEvent: Boolean? = false,
    @field:JsonKey("short_timezone") val shortTimeZone: String? = null,
    @field:JsonKey("timezone") val timeZone: String? = null,
    @field:JsonKey("session_time") val sessionStartTime: String? = null,
    @field:JsonKey("start_end_time") val startEndTime: String? = null,
    @field:JsonKey("session_end_time") val sessionEndTime: String? = null,
    @field:JsonKey("next_session_date") val nextSessionDate: String? = null,
    @field:JsonKey("user_booked_date_time") val userBookedDateTime: String? = null,
    @field:JsonKey("booked_iso") val userBookedIsoDateTime: String? = null,
    @field:JsonKey("display_session_time") val displaySessionTime: String? = null,
    @field:JsonKey("duration") val duration: String? = null,
    @field:JsonKey("payment_status") val paymentStatus: String? = null,
    @field:JsonKey("payment_text") val paymentStatusText: String? = null,
)
