/*
 * Holds the settings of one custom field option. Gson fills it from JSON, and Android components
 * pass it around as a Parcelable or Serializable. Cost and maxQuantity go through the string-based
 * deserializers, so text such as "12.5" parses and text that cannot be parsed becomes null.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomFieldOptionSetting(
    @JsonAdapter(StringFloatDeserializer::class)
    @SerializedName("cost")
    val cost: Float?,
    @JsonAdapter(StringIntDeserializer::class)
    @SerializedName("maxQuantity")
    val maxQuantity: Int?,
    private val optionId: String?,
    val isDefault: Boolean
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable number is written as a presence flag (0 or 1), followed by the value only when
     * it is present. For a null cost and a maxQuantity of 3, the parcel holds 0, 1, 3, then
     * optionId, then the isDefault flag. createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (cost == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(cost)
        }
        if (maxQuantity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maxQuantity)
        }
        out.writeString(optionId)
        out.writeInt(if (isDefault) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFieldOptionSetting> =
            CustomFieldOptionSettingCreator()
    }

    class CustomFieldOptionSettingCreator : Parcelable.Creator<CustomFieldOptionSetting> {
        override fun createFromParcel(parcel: Parcel): CustomFieldOptionSetting {
            // The presence flag is read first, and a nonzero flag means the next slot holds the
            // value, matching the layout from writeToParcel.
            val cost = if (parcel.readInt() != 0) parcel.readFloat() else null
            val maxQuantity = if (parcel.readInt() != 0) parcel.readInt() else null
            return CustomFieldOptionSetting(
                cost,
                maxQuantity,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CustomFieldOptionSetting?> {
            return arrayOfNulls(size)
        }
    }
}
