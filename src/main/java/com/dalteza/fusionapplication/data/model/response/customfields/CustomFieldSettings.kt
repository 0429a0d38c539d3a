package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The settings object of a custom field's attributes: whether the field must be filled in
 * (CustomFieldsContainer makes such a field mandatory).
 */
class CustomFieldSettings(
    @SerializedName("required")
    val required: Boolean = false
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (required) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFieldSettings> = object : Parcelable.Creator<CustomFieldSettings> {
            override fun createFromParcel(parcel: Parcel) = CustomFieldSettings(parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<CustomFieldSettings>(size)
        }
    }
}
