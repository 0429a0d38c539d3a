/*
 * Contact details of one visitor, which Gson reads from JSON keys such as company_name. It is
 * Parcelable both on its own and as a block inlined inside an Invite parcel.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Visitor(
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("company_name") val companyName: String
) : Parcelable {

    /**
     * Invite calls this directly for each visitor, so these four writes must stay matched with the
     * four reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(companyName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Visitor> {
        override fun createFromParcel(parcel: Parcel): Visitor {
            // Each read is asserted non-null, so a null string at any of the four positions throws
            // while unparcelling.
            return Visitor(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Visitor?> {
            return arrayOfNulls(size)
        }
    }
}
