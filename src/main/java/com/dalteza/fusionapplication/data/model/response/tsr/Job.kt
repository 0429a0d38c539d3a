/*
 * Pairs a Tsr with a Tenant and parcels them back to back with no separator, so createFromParcel
 * must rebuild tsr before tenant to match the write order.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Job(
        @SerializedName("tsr") val tsr: Tsr,
        @SerializedName("tenant") private val tenant: Tenant
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        tsr.writeToParcel(dest, flags)
        tenant.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Job> {
        override fun createFromParcel(parcel: Parcel): Job {
            // Named arguments are evaluated in the order they are written, which keeps the Tsr
            // read first.
            return Job(
                    tsr = Tsr.createFromParcel(parcel),
                    tenant = Tenant.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Job?> {
            return arrayOfNulls(size)
        }
    }
}
