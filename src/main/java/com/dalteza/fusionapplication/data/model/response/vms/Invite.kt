/*
 * Describes one visitor invitation that Gson reads from snake_case JSON and that is also
 * Parcelable. writeToParcel flattens it into a fixed sequence: id, a visitor count and then each
 * Visitor's fields, an optional visit type, four date and time strings, a floor count and then
 * each Floor, an optional status, and the cancellable flag. createFromParcel must consume exactly
 * that sequence in that order, because a parcel has no field markers. Any change on one side has
 * to be copied to the other.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Invite(
    @SerializedName("id") val id: Int,
    @SerializedName("visitors") val visitors: List<Visitor>,
    @SerializedName("visit_type") val visitType: VisitType?,
    @SerializedName("arrival_date") val arrivalDate: String,
    @SerializedName("arrival_time") val arrivalTime: String,
    @SerializedName("entry_valid_until_date") val entryValidUntilDate: String,
    @SerializedName("entry_valid_until_time") val entryValidUntilTime: String,
    @SerializedName("floors") val floors: List<Floor>,
    @SerializedName("status") val status: InvitationStatus?,
    @SerializedName("cancellable") val isCancellable: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The count goes first so the reader knows how many Visitor blocks follow; each visitor is
        // inlined through its own writeToParcel.
        parcel.writeInt(visitors.size)
        visitors.forEach {
            it.writeToParcel(parcel, flags)
        }
        // A nullable enum is written as a 0/1 presence flag, followed by the constant's name only
        // when present; for example, MULTIPLE writes 1 and then "MULTIPLE", while null writes just
        // 0.
        if (visitType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(visitType.name)
        }
        parcel.writeString(arrivalDate)
        parcel.writeString(arrivalTime)
        parcel.writeString(entryValidUntilDate)
        parcel.writeString(entryValidUntilTime)
        parcel.writeInt(floors.size)
        floors.forEach {
            it.writeToParcel(parcel, flags)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
        parcel.writeInt(if (isCancellable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Invite> {
        override fun createFromParcel(parcel: Parcel): Invite {
            val id = parcel.readInt()
            val visitorCount = parcel.readInt()
            // The list is sized from the count; a count of 2, for example, reads two consecutive
            // four-string Visitor blocks.
            val visitors = ArrayList<Visitor>(visitorCount)
            repeat(visitorCount) {
                visitors.add(Visitor.CREATOR.createFromParcel(parcel))
            }
            // valueOf takes the Kotlin constant name written above, not the JSON or label text,
            // and throws IllegalArgumentException if no constant has that name.
            val visitType = if (parcel.readInt() != 0) VisitType.valueOf(parcel.readString()!!) else null
            val arrivalDate = parcel.readString()!!
            val arrivalTime = parcel.readString()!!
            val entryValidUntilDate = parcel.readString()!!
            val entryValidUntilTime = parcel.readString()!!
            val floorCount = parcel.readInt()
            val floors = ArrayList<Floor>(floorCount)
            repeat(floorCount) {
                floors.add(Floor.CREATOR.createFromParcel(parcel))
            }
            val status = if (parcel.readInt() != 0) InvitationStatus.valueOf(parcel.readString()!!) else null
            val isCancellable = parcel.readInt() != 0
            return Invite(
                id,
                visitors,
                visitType,
                arrivalDate,
                arrivalTime,
                entryValidUntilDate,
                entryValidUntilTime,
                floors,
                status,
                isCancellable
            )
        }

        override fun newArray(size: Int): Array<Invite?> {
            return arrayOfNulls(size)
        }
    }
}
