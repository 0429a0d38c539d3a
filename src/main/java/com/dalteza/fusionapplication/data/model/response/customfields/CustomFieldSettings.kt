package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The settings object of a custom field's attributes; nothing in the app reads a setting from it,
 * so it carries none across a parcel.
 */
class CustomFieldSettings : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFieldSettings> = object : Parcelable.Creator<CustomFieldSettings> {
            override fun createFromParcel(parcel: Parcel) = CustomFieldSettings()

            override fun newArray(size: Int) = arrayOfNulls<CustomFieldSettings>(size)
        }
    }
}
