/*
 * Parcelable holder for a gallery entry with a hand-written parcel format. writeToParcel writes
 * three strings and then two ints, and GalleryCreator must read them back in exactly that order.
 */
package com.dalteza.fusionapplication.data

import android.os.Parcel
import android.os.Parcelable

data class Gallery(val name: String,
                   val url: String,
                   val linkToFeatureAction: String,
                   val linkToContentId: Int,
                   val linkToMenuId: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(url)
        out.writeString(linkToFeatureAction)
        out.writeInt(linkToContentId)
        out.writeInt(linkToMenuId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Gallery> = GalleryCreator()
    }

    class GalleryCreator : Parcelable.Creator<Gallery> {
        /**
         * The !! assertions match the non-null String properties; a parcel holding a null string
         * would throw here.
         */
        override fun createFromParcel(parcel: Parcel): Gallery {
            return Gallery(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Gallery?> {
            return arrayOfNulls(size)
        }
    }
}
