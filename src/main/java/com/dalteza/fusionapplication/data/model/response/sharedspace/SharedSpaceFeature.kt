/*
 * Id-and-name pair that can be passed both as Serializable and as Parcelable. Equality, hashing
 * and toString are all built from the same two fields. The parcel format is the id then the name,
 * and CREATOR must read them back in that same order.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class SharedSpaceFeature(
    val id: String,
    @JvmField val name: String
): Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedSpaceFeature> =
            object : Parcelable.Creator<SharedSpaceFeature> {
                // Reads id first, then name, mirroring writeToParcel; the !! throws if a parcel
                // holds a null string in either slot.
                override fun createFromParcel(parcel: Parcel) = SharedSpaceFeature(
                    parcel.readString()!!,
                    parcel.readString()!!
                )

                override fun newArray(size: Int): Array<SharedSpaceFeature?> = arrayOfNulls(size)
            }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedSpaceFeature) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    /**
     * For an id hash of 1 and a name hash of 2, the result is 31 * 1 + 2 = 33, so swapping the two
     * values changes the hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "SharedSpaceFeature(id=$id, name=$name)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(name)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0
}
