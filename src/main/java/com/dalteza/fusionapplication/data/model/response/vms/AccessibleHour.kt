/*
 * Holds one day's opening window as plain strings and makes it Parcelable. The fields are written
 * in constructor order and read back in that same order, which a parcel needs because it carries
 * no field names.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable

data class AccessibleHour(
    val dayNumber: Int,
    val startHour: String,
    val endHour: String,
    val isClosed: Boolean,
    val dayOfWeek: String
) : Parcelable {

    // Open around the clock: from 00:00 to 00:00 and not marked as closed.
    fun is24Hours(): Boolean {
        return startHour == "00:00" && endHour == "00:00" && !isClosed
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dayNumber)
        parcel.writeString(startHour)
        parcel.writeString(endHour)
        // The Boolean travels as an Int, 1 for true and 0 for false; on reading, any nonzero value
        // counts as true.
        parcel.writeInt(if (isClosed) 1 else 0)
        parcel.writeString(dayOfWeek)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccessibleHour> {
        override fun createFromParcel(parcel: Parcel): AccessibleHour {
            return AccessibleHour(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AccessibleHour?> {
            return arrayOfNulls(size)
        }
    }
}
