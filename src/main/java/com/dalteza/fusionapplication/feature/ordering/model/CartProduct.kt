/*
 * Holds one cart line item, with its size, costs, count and chosen addons, and makes it
 * Parcelable. writeToParcel writes the scalar fields, then the addon count and each addon through
 * CartAddon's own writer, then the sold-out flag and the price change. createFromParcel must read
 * in exactly that order, because the addons carry no type marker and any shift misreads every
 * later field.
 */
package com.dalteza.fusionapplication.feature.ordering.model

import android.os.Parcel
import android.os.Parcelable

data class CartProduct(
    val uniqueId: String,
    val id: String,
    val name: String,
    val productCategory: String,
    val productCategoryId: Int,
    val categoryIndex: Int,
    val size: String,
    val sizeLabel: String,
    val productBaseCost: Float,
    val productCost: Float,
    val totalItemCost: Float,
    val count: Int,
    val addons: List<CartAddon> = emptyList(),
    val isSoldOut: Boolean = false,
    val priceChange: Float = 0f,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uniqueId)
        out.writeString(id)
        out.writeString(name)
        out.writeString(productCategory)
        out.writeInt(productCategoryId)
        out.writeInt(categoryIndex)
        out.writeString(size)
        out.writeString(sizeLabel)
        out.writeFloat(productBaseCost)
        out.writeFloat(productCost)
        out.writeFloat(totalItemCost)
        out.writeInt(count)
        // The addon count comes first so the reader knows how many addons to consume before
        // isSoldOut.
        out.writeInt(addons.size)
        // Addons are written inline with no class info, so the reader must call CartAddon.CREATOR
        // directly.
        addons.forEach { cartAddon -> cartAddon.writeToParcel(out, flags) }
        out.writeInt(if (isSoldOut) 1 else 0)
        out.writeFloat(priceChange)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CartProduct> {
        override fun createFromParcel(parcel: Parcel): CartProduct {
            // The !! on the String fields throws if a null string was read where a non-null value
            // is required.
            return CartProduct(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                ArrayList<CartAddon>().apply {
                    // 1..n runs n times, and a count of 0 gives the empty range 1..0, so no addons
                    // are read; a count of 2 reads two.
                    for (i in 1..parcel.readInt()) {
                        this.add(CartAddon.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt() != 0,
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<CartProduct?> {
            return arrayOfNulls(size)
        }
    }


}
