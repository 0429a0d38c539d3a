/*
 * Parcelable floor reference with a name and an id; it has no Gson annotations, so Gson would
 * match JSON keys to the property names as they stand.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable

data class Floor(
    val floorName: String,
    val id: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(floorName)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Floor> {
        override fun createFromParcel(parcel: Parcel): Floor {
            // Reads in the order writeToParcel writes, name first and then id; reordering either
            // side would swap the two values.
            return Floor(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Floor?> {
            return arrayOfNulls(size)
        }
    }
}
