/*
 * An id, a title and an optional MenuParamsModel, parcelled in that order.
 */
package com.dalteza.fusionapplication.data.model.response

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.feature.menu.MenuParamsModel

data class LinkMenu(
        @JvmField val id: Int,
        @JvmField val title: String,
        @JvmField val params: MenuParamsModel?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readParcelable(LinkMenu::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeParcelable(params, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is the Parcelable creator, so LinkMenu.CREATOR refers to it.
     */
    companion object CREATOR : Parcelable.Creator<LinkMenu> {
        override fun createFromParcel(parcel: Parcel): LinkMenu {
            return LinkMenu(parcel)
        }

        override fun newArray(size: Int): Array<LinkMenu?> {
            return arrayOfNulls(size)
        }
    }
}
