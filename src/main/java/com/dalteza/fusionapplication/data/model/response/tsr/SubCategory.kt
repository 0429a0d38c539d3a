/*
 * Holds a subcategory's id and name from JSON and parcels them as two strings; Category writes and
 * reads these inline within its own data.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubCategory(
        @SerializedName("subCategoryID") val id: String,
        @SerializedName("subCategoryName") val name: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCategory> {
        override fun createFromParcel(parcel: Parcel): SubCategory {
            // Arguments are evaluated left to right, so the first string read becomes id and the
            // second becomes name.
            return SubCategory(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SubCategory?> {
            return arrayOfNulls(size)
        }
    }
}
