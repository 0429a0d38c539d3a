/*
 * Holds an event attempt's nine nullable string fields, read by Gson from their JSON keys, and
 * lets Android pass the object between components as a Parcelable. writeToParcel writes the fields
 * in declaration order, and the nested creator reads them back in that same order, so the two
 * sequences must change together.
 */
package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventAttemptResponse(
        @SerializedName("status") val status: String?,
        @SerializedName("event_name") val eventName: String?,
        @SerializedName("event_description") val eventDescription: String?,
        @SerializedName("event_location") val eventLocation: String?,
        @SerializedName("date") val date: String?,
        @SerializedName("buildingid") val buildingid: String?,
        @SerializedName("eventtimeid") val eventtimeid: String?,
        @SerializedName("eventid") val eventid: String?,
        @SerializedName("tenantid") val tenantid: String?
) : Parcelable{
  override fun describeContents(): Int {
    return 0
  }
  /**
   * Parcel.writeString accepts null, so absent fields survive the round trip; this order is the
   * layout that createFromParcel depends on.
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
      // Each positional argument takes the next string read, matching the order of writeToParcel;
      // swapping two writes would silently swap the fields.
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
    @JvmField
    val CREATOR: Parcelable.Creator<EventAttemptResponse> = EventAttemptParcelCreator()
  }
}
