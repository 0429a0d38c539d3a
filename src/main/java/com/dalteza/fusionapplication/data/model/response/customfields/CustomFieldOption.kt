/*
 * One selectable option of a custom field. It is parcelled as its name followed by its settings'
 * own layout and sits inside CustomFieldAttributes' option list.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomFieldOption(
    @SerializedName("name")
    val name: String,
    @SerializedName("settings")
    val optionSetting: CustomFieldOptionSetting
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        optionSetting.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFieldOption> = CustomFieldOptionCreator()
    }

    class CustomFieldOptionCreator : Parcelable.Creator<CustomFieldOption> {
        /**
         * Reads the name and then the settings, in the order writeToParcel wrote them. The !!
         * throws if a null name comes back from the parcel.
         */
        override fun createFromParcel(parcel: Parcel) = CustomFieldOption(
            parcel.readString()!!, CustomFieldOptionSetting.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<CustomFieldOption>(size)
    }
}
