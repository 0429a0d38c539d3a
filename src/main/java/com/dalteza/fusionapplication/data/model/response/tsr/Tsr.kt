/*
 * Holds one service request record as Gson maps it from snake_case JSON keys, private fields
 * included, and parcels every field so that the whole object survives the trip. writeToParcel
 * writes eighteen strings and then one int in constructor order. createFromParcel reads them back
 * by position in the same order, since a Parcel carries no field names. Job places these fields
 * ahead of its tenant data.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Tsr(
        @SerializedName("customer_reference") val customerReference: String,
        @SerializedName("job_detail") val jobDetail: String,
        @SerializedName("tenant_charge") private val tenantChargeLabel: String,
        @SerializedName("tsr_id") private val tsrId: String,
        @SerializedName("tsr_group") val tsrGroup: String,
        @SerializedName("tsr_status") private val tsrStatus: String,
        @SerializedName("tsr_status_last_updated") val tsrStatusLastUpdated: String,
        @SerializedName("tenant") val tenant: String,
        @SerializedName("suite") private val suite: String,
        @SerializedName("requested_by") val requestedBy: String,
        @SerializedName("phone") private val phone: String,
        @SerializedName("email") private val email: String,
        @SerializedName("fault") val fault: String,
        @SerializedName("more_info") private val moreInfo: String,
        @SerializedName("category") val category: String,
        @SerializedName("photo") val photo: String,
        @SerializedName("type") val type: String,
        @SerializedName("requires_nps") private val requiresNps: String,
        @SerializedName("tenantcharge") private val tenantCharge: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(customerReference)
        dest.writeString(jobDetail)
        // tenantChargeLabel comes from the key tenant_charge and fills the third string slot,
        // while tenantCharge comes from tenantcharge and is a separate int written last.
        dest.writeString(tenantChargeLabel)
        dest.writeString(tsrId)
        dest.writeString(tsrGroup)
        dest.writeString(tsrStatus)
        dest.writeString(tsrStatusLastUpdated)
        dest.writeString(tenant)
        dest.writeString(suite)
        dest.writeString(requestedBy)
        dest.writeString(phone)
        dest.writeString(email)
        dest.writeString(fault)
        dest.writeString(moreInfo)
        dest.writeString(category)
        dest.writeString(photo)
        dest.writeString(type)
        dest.writeString(requiresNps)
        // The single int sits last, so the reader's final readInt pairs with it; a new field
        // inserted before it needs a matching slot in both methods.
        dest.writeInt(tenantCharge)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tsr> {
        override fun createFromParcel(parcel: Parcel): Tsr {
            // Named arguments are evaluated in the order written, so this list must follow the
            // write order above; swapping two lines, such as phone and email, would put each value
            // into the other's field without any error.
            return Tsr(
                    customerReference = parcel.readString()!!,
                    jobDetail = parcel.readString()!!,
                    tenantChargeLabel = parcel.readString()!!,
                    tsrId = parcel.readString()!!,
                    tsrGroup = parcel.readString()!!,
                    tsrStatus = parcel.readString()!!,
                    tsrStatusLastUpdated = parcel.readString()!!,
                    tenant = parcel.readString()!!,
                    suite = parcel.readString()!!,
                    requestedBy = parcel.readString()!!,
                    phone = parcel.readString()!!,
                    email = parcel.readString()!!,
                    fault = parcel.readString()!!,
                    moreInfo = parcel.readString()!!,
                    category = parcel.readString()!!,
                    photo = parcel.readString()!!,
                    type = parcel.readString()!!,
                    requiresNps = parcel.readString()!!,
                    tenantCharge = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Tsr?> {
            return arrayOfNulls(size)
        }

    }
}
