/*
 * An action, a content id that Gson reads from the actionId key, an optional category and a
 * required LinkMenu, parcelled in that order.
 */
package com.dalteza.fusionapplication.data.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LinkResponse(
        @JvmField val action: String,
        @SerializedName("actionId") @JvmField val contentId: Int,
        @JvmField val category: String?,
        @JvmField val menu: LinkMenu
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            LinkMenu(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeInt(contentId)
        parcel.writeString(category)
        menu.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinkResponse> {
        override fun createFromParcel(parcel: Parcel): LinkResponse {
            return LinkResponse(parcel)
        }

        override fun newArray(size: Int): Array<LinkResponse?> {
            return arrayOfNulls(size)
        }
    }
}
