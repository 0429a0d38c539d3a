/*
 * Describes one link as parsed by Gson and flattens it into a Parcel for Android component
 * transfer. Field order is a contract: the Parcel constructor reads values in exactly the order
 * writeToParcel writes them. ExternalLinks writes and reads each item through these two members,
 * so a change here alters its layout too.
 */
package com.dalteza.fusionapplication.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ExternalLinksFieldsModel(
    @SerializedName("id") val id: Int,
    @SerializedName("link_type") val linkType: String,
    @SerializedName("link_address") val linkAddress: String?,
    @SerializedName("button_text") val btnText: String,
    @SerializedName("android") val androidDeepLinkField: AndroidDeepLinkField?,
    @SerializedName("use_internal_browser") val useInternalBrowser: Boolean,
    @SerializedName("link_to_type") val linkToType: String?,
    @SerializedName("link_to_id") val linkToId: Int
) : Parcelable, Serializable {
    /**
     * Reads the fields in the same order writeToParcel writes them. A null linkType or btnText
     * read back from the parcel throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readSerializable() as AndroidDeepLinkField?,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(linkType)
        parcel.writeString(linkAddress)
        parcel.writeString(btnText)
        parcel.writeSerializable(androidDeepLinkField)
        // Booleans are stored as ints: true becomes 1 and false becomes 0, and the reader maps any
        // nonzero value back to true.
        parcel.writeInt(if (useInternalBrowser) 1 else 0)
        parcel.writeString(linkToType)
        parcel.writeInt(linkToId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalLinksFieldsModel> {
        override fun createFromParcel(parcel: Parcel): ExternalLinksFieldsModel {
            return ExternalLinksFieldsModel(parcel)
        }

        override fun newArray(size: Int): Array<ExternalLinksFieldsModel?> {
            return arrayOfNulls(size)
        }
    }


}
