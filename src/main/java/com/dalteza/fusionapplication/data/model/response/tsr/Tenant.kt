/*
 * Holds the tenant hash, name and id from JSON and parcels them as three strings in that order;
 * Job writes this data right after its Tsr.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Tenant(
        @SerializedName("tenant_hash") val hash: String,
        @SerializedName("tenant_name") val name: String,
        @SerializedName("response_tenantid") val id: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hash)
        dest.writeString(name)
        dest.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tenant> {
        override fun createFromParcel(parcel: Parcel): Tenant {
            // Left-to-right evaluation maps the three reads to hash, name and id, which matches
            // writeToParcel; a null read fails at its !!.
            return Tenant(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Tenant?> {
            return arrayOfNulls(size)
        }
    }
}
