package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import dh.c_2

data class EventAttemptResponse(
        @c_2("status") val status: String?,
        @c_2("event_name") val eventName: String?,
        @c_2("event_description") val eventDescription: String?,
        @c_2("event_location") val eventLocation: String?,
        @c_2("date") val date: String?,
        @c_2("buildingid") val buildingid: String?,
        @c_2("eventtimeid") val eventtimeid: String?,
        @c_2("eventid") val eventid: String?,
        @c_2("tenantid") val tenantid: String?
) : Parcelable{
  override fun describeContents(): Int {
    // No file descriptors are written, so no special contents flags.
    return 0
  }
  /**
   * Field order here must match the read order in createFromParcel; a mismatch silently swaps
   * values.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(status)
    out.writeString(eventName)
    out.writeString(eventDescription)
    out.writeString(eventLocation)
    out.writeString(date)
    out.writeString(buildingid)
    out.writeString(eventtimeid)
    out.writeString(eventid)
    out.writeString(tenantid)
  }
   class EventAttemptParcelCreator : Parcelable.Creator<EventAttemptResponse> {
    override fun createFromParcel(parcel: Parcel): EventAttemptResponse {
      // Arguments fill constructor parameters by position, in the same order writeToParcel wrote
      // them.
      return EventAttemptResponse(
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString(),
              parcel.readString())
    }

    override fun newArray(size: Int): Array<EventAttemptResponse?> {
      return arrayOfNulls(size)
    }
  }
  companion object {
    /**
     * Exposes CREATOR as a static field, which the Android Parcelable mechanism requires.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<EventAttemptResponse> = EventAttemptParcelCreator()
  }
}
