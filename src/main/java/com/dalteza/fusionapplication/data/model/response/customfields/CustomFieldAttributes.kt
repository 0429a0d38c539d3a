/*
 * Options and settings of a custom field, parcelled inside CustomField's layout. The options are
 * written with a presence marker and then a count, so the creator can tell a null list from an
 * empty one before reading the settings that follow.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomFieldAttributes(
    @SerializedName("options")
    val options: List<CustomFieldOption>?,
    @SerializedName("settings")
    val settings: CustomFieldSettings
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading 0 marks missing options, 1 is followed by the count and the options
        if (options == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            // For example, an empty list writes 1 then 0 and is read back as empty, while null
            // writes only 0 and is read back as null.
            out.writeInt(options.size)
            options.forEach { it.writeToParcel(out, flags) }
        }
        settings.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFieldAttributes> = CustomFieldAttributesCreator()
    }

    class CustomFieldAttributesCreator : Parcelable.Creator<CustomFieldAttributes> {
        override fun createFromParcel(parcel: Parcel) = CustomFieldAttributes(
            if (parcel.readInt() == 0)
                null
            else {
                // This count sizes the list and sets how many options are read. If it disagrees
                // with what writeToParcel wrote, the settings after it are read from the wrong
                // position.
                val size = parcel.readInt()
                ArrayList<CustomFieldOption>(size).apply {
                    repeat(size) { add(CustomFieldOption.CREATOR.createFromParcel(parcel)) }
                }
            },
            CustomFieldSettings.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<CustomFieldAttributes>(size)
    }
}
