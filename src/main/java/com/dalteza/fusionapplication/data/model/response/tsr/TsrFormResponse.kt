/*
 * Holds a tenant list, a category list and four optional strings that Gson reads from JSON keys,
 * and passes them between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must use the same field order: tenant count, tenants, category list,
 * then the four strings.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TsrFormResponse(
    @field:SerializedName("tenant_list")
    val tenants: List<Tenant>,

    @field:SerializedName("category_list")
    val categories: CategoryList,

    @field:SerializedName("ignore_service_charges")
    val ignoreIssueServiceCharges: String?,

    @field:SerializedName("ignore_service_charges_request")
    val ignoreRequestServiceCharges: String?,

    @field:SerializedName("tsr_email_only_url")
    val emailOnlyUrl: String?,

    @field:SerializedName("tsr_email_only_label")
    val emailOnlyLabel: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Tenant count followed by each tenant's own parcel data
        out.writeInt(tenants.size)
        for (tenant in tenants) {
            tenant.writeToParcel(out, flags)
        }
        categories.writeToParcel(out, flags)
        out.writeString(ignoreIssueServiceCharges)
        out.writeString(ignoreRequestServiceCharges)
        out.writeString(emailOnlyUrl)
        out.writeString(emailOnlyLabel)
    }

    /**
     * Returning 0 tells Android the parcel data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TsrFormResponse> {
        override fun createFromParcel(parcel: Parcel): TsrFormResponse {
            // Reads in the order writeToParcel wrote. A count of 2 calls Tenant.CREATOR twice
            // before CategoryList.CREATOR reads its part, and a count of 0 reads no tenants.
            val tenantCount = parcel.readInt()
            val tenants = ArrayList<Tenant>(tenantCount)
            var index = 0
            while (index != tenantCount) {
                tenants.add(Tenant.CREATOR.createFromParcel(parcel))
                index++
            }
            val categories = CategoryList.CREATOR.createFromParcel(parcel)
            // The four readString results fill the constructor's string parameters by position, so
            // they must follow the writeString order; a null that was written comes back as null.
            return TsrFormResponse(
                tenants,
                categories,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<TsrFormResponse?> {
            return arrayOfNulls(size)
        }
    }
}
