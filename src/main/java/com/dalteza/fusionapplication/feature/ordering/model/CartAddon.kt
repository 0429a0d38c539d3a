/*
 * Holds one selected cart addon and makes it Parcelable by writing each field in a fixed order.
 * CREATOR reads the fields back in that same order to rebuild it. Booleans travel as ints and the
 * select type travels as its enum name.
 */
package com.dalteza.fusionapplication.feature.ordering.model

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.model.response.ordering.SelectType

data class CartAddon(
    val categoryName: String?,
    val categoryId: String,
    val addonName: String?,
    val addonId: String,
    val cost: Float,
    val type: SelectType,
    val isSoldOut: Boolean = false,
    val priceChange: Float = 0f,
    val isRequired: Boolean,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryName)
        out.writeString(categoryId)
        out.writeString(addonName)
        out.writeString(addonId)
        out.writeFloat(cost)
        // The enum is stored by name, and SelectType.valueOf throws on read if that name is not
        // one of its constants.
        out.writeString(type.name)
        // Booleans are written as 1 or 0 and read back as != 0.
        out.writeInt(if (isSoldOut) 1 else 0)
        out.writeFloat(priceChange)
        out.writeInt(if (isRequired) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CartAddon> {
        override fun createFromParcel(parcel: Parcel): CartAddon {
            // Arguments follow the write order, and !! throws if categoryId, addonId or the type
            // name comes back null.
            return CartAddon(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readFloat(),
                SelectType.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readInt() != 0
            )
        }

        /**
         * This gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CartAddon?> {
            return arrayOfNulls(size)
        }
    }
}
