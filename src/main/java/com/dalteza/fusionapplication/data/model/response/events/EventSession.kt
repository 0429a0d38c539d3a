/*
 * Holds one session entry that Gson fills from the JSON keys named in each SerializedName
 * annotation. It can travel between Android components either as java.io.Serializable or as
 * Parcelable. equals, hashCode and toString each cover all 23 properties, including the private
 * booked time and date fields. The parcel format is positional: writeToParcel and
 * CREATOR.createFromParcel must visit the fields in the same order, so adding, removing or
 * reordering a constructor parameter means changing both methods together.
 */
package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; a JSON object
 * that lacks a key leaves that property at its default, for example soldOut false, allowBooking
 * false and meetingLink an empty string rather than null.
 */
class EventSession(
        @field:SerializedName("user_booking_id") var bookingId: String? = null,
        @field:SerializedName("user_booked_time") private val bookedTime: String? = null,
        @field:SerializedName("user_booked_date") private val bookedDate: String? = null,
        @field:SerializedName("user_booked_date_time") private val bookedDateTime: String? = null,
        @field:SerializedName("user_booked_iso") val bookedIsoDateTime: String? = null,
        @field:SerializedName("sessionid") val sessionId: String? = null,
        @field:SerializedName("duration") val duration: String? = null,
        @field:SerializedName("next_session") val nextSession: String? = null,
        @field:SerializedName("next_session_date") val nextSessionDate: String? = null,
        @field:SerializedName("session_end_time") val endTime: String? = null,
        @field:SerializedName("session_time") val sessionTime: String? = null,
        @field:SerializedName("registration_opens_iso8601") val registrationOpens: String? = null,
        @field:SerializedName("short_timezone") val shortTimeZone: String? = null,
        @field:SerializedName("timezone") val timeZone: String? = null,
        @field:SerializedName("start_end_time") val startEndTime: String? = null,
        @field:SerializedName("user_booked") var userBooked: String? = null,
        @field:SerializedName("sold_out") var soldOut: Boolean = false,
        @field:SerializedName("user_can_cancel") val allowCancel: Boolean? = false,
        @field:SerializedName("user_has_cancelled") val hasCancelled: Boolean? = false,
        @field:SerializedName("user_payment_status") val paymentStatus: String? = null,
        @field:SerializedName("user_payment_text") val paymentStatusText: String? = null,
        @field:SerializedName("user_can_book") val allowBooking: Boolean? = false,
        @field:SerializedName("meeting_link") val meetingLink: String? = "",
) : Serializable, Parcelable {

    // Two sessions are equal only when every property matches, compared with == semantics; for the
    // nullable booleans, null and false count as different, so allowCancel null versus allowCancel
    // false returns false.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventSession) return false

        if (bookingId != other.bookingId) return false
        if (bookedTime != other.bookedTime) return false
        if (bookedDate != other.bookedDate) return false
        if (bookedDateTime != other.bookedDateTime) return false
        if (bookedIsoDateTime != other.bookedIsoDateTime) return false
        if (sessionId != other.sessionId) return false
        if (duration != other.duration) return false
        if (nextSession != other.nextSession) return false
        if (nextSessionDate != other.nextSessionDate) return false
        if (endTime != other.endTime) return false
        if (sessionTime != other.sessionTime) return false
        if (registrationOpens != other.registrationOpens) return false
        if (shortTimeZone != other.shortTimeZone) return false
        if (timeZone != other.timeZone) return false
        if (startEndTime != other.startEndTime) return false
        if (userBooked != other.userBooked) return false
        if (soldOut != other.soldOut) return false
        if (allowCancel != other.allowCancel) return false
        if (hasCancelled != other.hasCancelled) return false
        if (paymentStatus != other.paymentStatus) return false
        if (paymentStatusText != other.paymentStatusText) return false
        if (allowBooking != other.allowBooking) return false
        if (meetingLink != other.meetingLink) return false

        return true
    }

    // Folds each property into the result as result = 31 * result + h, where a null property
    // contributes 0; it uses exactly the properties equals compares, so equal sessions always hash
    // alike.
    override fun hashCode(): Int {
        var result = bookingId?.hashCode() ?: 0
        result = 31 * result + (bookedTime?.hashCode() ?: 0)
        result = 31 * result + (bookedDate?.hashCode() ?: 0)
        result = 31 * result + (bookedDateTime?.hashCode() ?: 0)
        result = 31 * result + (bookedIsoDateTime?.hashCode() ?: 0)
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (nextSession?.hashCode() ?: 0)
        result = 31 * result + (nextSessionDate?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (sessionTime?.hashCode() ?: 0)
        result = 31 * result + (registrationOpens?.hashCode() ?: 0)
        result = 31 * result + (shortTimeZone?.hashCode() ?: 0)
        result = 31 * result + (timeZone?.hashCode() ?: 0)
        result = 31 * result + (startEndTime?.hashCode() ?: 0)
        result = 31 * result + (userBooked?.hashCode() ?: 0)
        // soldOut is non-null, so it is folded in as 1 or 0, while the nullable booleans below use
        // Boolean.hashCode (1231 for true, 1237 for false); both are consistent with equals.
        result = 31 * result + (if (soldOut) 1 else 0)
        result = 31 * result + (allowCancel?.hashCode() ?: 0)
        result = 31 * result + (hasCancelled?.hashCode() ?: 0)
        result = 31 * result + (paymentStatus?.hashCode() ?: 0)
        result = 31 * result + (paymentStatusText?.hashCode() ?: 0)
        result = 31 * result + (allowBooking?.hashCode() ?: 0)
        result = 31 * result + (meetingLink?.hashCode() ?: 0)
        return result
    }

    // Prints the private booked fields as well, so two sessions with different toString output are
    // never equal.
    override fun toString(): String {
        return "EventSession(bookingId=$bookingId, bookedTime=$bookedTime, bookedDate=$bookedDate, bookedDateTime=$bookedDateTime, bookedIsoDateTime=$bookedIsoDateTime, sessionId=$sessionId, duration=$duration, nextSession=$nextSession, nextSessionDate=$nextSessionDate, endTime=$endTime, sessionTime=$sessionTime, registrationOpens=$registrationOpens, shortTimeZone=$shortTimeZone, timeZone=$timeZone, startEndTime=$startEndTime, userBooked=$userBooked, soldOut=$soldOut, allowCancel=$allowCancel, hasCancelled=$hasCancelled, paymentStatus=$paymentStatus, paymentStatusText=$paymentStatusText, allowBooking=$allowBooking, meetingLink=$meetingLink)"
    }

    // The write order here is the read order in createFromParcel: 16 strings, the soldOut int,
    // allowCancel, hasCancelled, two payment strings, allowBooking, then meetingLink.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookingId)
        parcel.writeString(bookedTime)
        parcel.writeString(bookedDate)
        parcel.writeString(bookedDateTime)
        parcel.writeString(bookedIsoDateTime)
        parcel.writeString(sessionId)
        parcel.writeString(duration)
        parcel.writeString(nextSession)
        parcel.writeString(nextSessionDate)
        parcel.writeString(endTime)
        parcel.writeString(sessionTime)
        parcel.writeString(registrationOpens)
        parcel.writeString(shortTimeZone)
        parcel.writeString(timeZone)
        parcel.writeString(startEndTime)
        parcel.writeString(userBooked)
        // soldOut cannot be null, so a single int is enough.
        parcel.writeInt(if (soldOut) 1 else 0)
        // A nullable boolean takes one or two ints: null writes 0 only, true writes 1 then 1,
        // false writes 1 then 0. This keeps null distinct from false after the round trip.
        if (allowCancel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (allowCancel) 1 else 0)
        }
        if (hasCancelled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (hasCancelled) 1 else 0)
        }
        parcel.writeString(paymentStatus)
        parcel.writeString(paymentStatusText)
        if (allowBooking == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (allowBooking) 1 else 0)
        }
        // meetingLink goes last and is read last; writeString accepts null, so a null link
        // survives as null rather than the empty default.
        parcel.writeString(meetingLink)
    }

    // No file descriptors are written, so no content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android's
    // Parcelable machinery looks up to rebuild instances.
    companion object CREATOR : Parcelable.Creator<EventSession> {
        override fun createFromParcel(parcel: Parcel): EventSession {
            // Nullable booleans are stored as a presence flag followed by the value
            return EventSession(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) {
                    // A leading 0 means the value was null and no second int follows; reading
                    // another int here would shift every later field out of place.
                    null
                } else {
                    // Any non-zero int reads as true, matching the 1 or 0 written for the value.
                    parcel.readInt() != 0
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                },
                parcel.readString()
            )
        }

        /**
         * Returns an empty array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<EventSession?> {
            return arrayOfNulls(size)
        }
    }
}
