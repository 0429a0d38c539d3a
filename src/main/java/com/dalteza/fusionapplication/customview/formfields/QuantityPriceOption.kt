/*
 * Holds one selectable option for a quantity-and-price form field: a title, an optional subtitle,
 * unit price and quantity cap, and default and availability flags. Equality and hashing cover all
 * seven properties. The class crosses parcels as a Parcelable, and writeToParcel and
 * QuantityPriceOptionCreator.createFromParcel share one field order.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * When no id is passed, each instance gets a random one, so two options built from the same title
 * are not equal. isDefault is the only mutable property, and changing it changes equals and
 * hashCode, so an instance already held in a hash set or used as a map key can no longer be found.
 */
class QuantityPriceOption(
    val id: Int = UUID.randomUUID().hashCode(),
    val title: String,
    val subTitle: String? = null,
    val price: Float? = null,
    val maxQuantity: Int? = null,
    var isDefault: Boolean = false,
    val isAvailable: Boolean = true
) : Parcelable {

    constructor(id: Int, title: String, isDefault: Boolean) : this(id = id, title = title, isDefault = isDefault, price = null, isAvailable = true)

    constructor(title: String) : this(title = title, price = null)

    constructor(title: String, isDefault: Boolean) : this(title = title, price = null, isDefault = isDefault, maxQuantity = null, isAvailable = true)

    constructor(id: Int, title: String, subTitle: String, price: Float?, isAvailable: Boolean) : this(id = id, title = title, subTitle = subTitle, price = price, isAvailable = isAvailable, isDefault = false, maxQuantity = null)

    constructor(title: String, price: Float?, maxQuantity: Int?) : this(title = title, price = price, maxQuantity = maxQuantity, isAvailable = true)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuantityPriceOption) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (price != other.price) return false
        if (maxQuantity != other.maxQuantity) return false
        if (isDefault != other.isDefault) return false
        return isAvailable == other.isAvailable
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (maxQuantity?.hashCode() ?: 0)
        result = 31 * result + (if (isDefault) 1 else 0)
        result = 31 * result + (if (isAvailable) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "QuantityPriceOption(id=$id, title=$title, subTitle=$subTitle, price=$price, maxQuantity=$maxQuantity, isDefault=$isDefault, isAvailable=$isAvailable)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable number is written as a presence flag, followed by the value only when present.
     * For example, price 2.5 with no maxQuantity writes 1, 2.5, then 0. Booleans are written as 1
     * or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(subTitle)

        if (price == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeFloat(price)
        }

        if (maxQuantity == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(maxQuantity)
        }

        out.writeInt(if (isDefault) 1 else 0)
        out.writeInt(if (isAvailable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuantityPriceOption> = QuantityPriceOptionCreator()
    }

    class QuantityPriceOptionCreator : Parcelable.Creator<QuantityPriceOption> {
        override fun createFromParcel(parcel: Parcel): QuantityPriceOption {
            // Reads in exactly the order writeToParcel writes, and reads a number only after a
            // nonzero flag. Changing the order on one side without the other misaligns every later
            // field. A null title in the parcel throws here.
            return QuantityPriceOption(
                id = parcel.readInt(),
                title = parcel.readString()!!,
                subTitle = parcel.readString(),
                price = if (parcel.readInt() == 0) null else parcel.readFloat(),
                maxQuantity = if (parcel.readInt() == 0) null else parcel.readInt(),
                isDefault = parcel.readInt() != 0,
                isAvailable = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<QuantityPriceOption?> {
            return arrayOfNulls(size)
        }
    }
}
