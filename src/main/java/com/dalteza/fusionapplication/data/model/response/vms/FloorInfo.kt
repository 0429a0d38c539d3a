/*
 * Gson-mapped floor with JSON keys id and floor_name, made Parcelable so it can be packed into a
 * Parcel.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FloorInfo(
    @SerializedName("id") val id: String,
    @SerializedName("floor_name") val floorName: String
) : Parcelable {

    /**
     * Writes id before floorName, the reverse of Floor's order, so the two types' parcels are not
     * interchangeable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(floorName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FloorInfo> {
        override fun createFromParcel(parcel: Parcel): FloorInfo {
            // Reads id and then floorName, mirroring writeToParcel.
            return FloorInfo(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FloorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
