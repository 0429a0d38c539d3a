/*
 * Carries a Gson-parsed list of link descriptions plus a label, and can be passed between Android
 * components as a Parcelable. The writer and CREATOR must agree on one layout: a presence flag,
 * then the item count and each item in ExternalLinksFieldsModel's own parcel format, then the
 * label. For example, a null list writes 0 and then the label, and the reader sees 0, returns null
 * and reads the label next.
 */
package com.dalteza.fusionapplication.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class ExternalLinks(
    @SerializedName("links") val links: List<ExternalLinksFieldsModel>?,
    @SerializedName("external_link_label") val label: String?
): Parcelable, Serializable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the list is present, followed by its size and items
        if (links == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(links.size)
            for (model in links) {
                model.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalLinks> {
        override fun createFromParcel(parcel: Parcel): ExternalLinks {
            // Reads the fields in the same order writeToParcel wrote them; reading them in any
            // other order would misread every later field.
            val links = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<ExternalLinksFieldsModel>(size)
                for (i in 0 until size) {
                    // Each item is read with the item class's own reader, matching
                    // model.writeToParcel above.
                    list.add(ExternalLinksFieldsModel.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // The label is read last because it was written after the list.
            return ExternalLinks(links, parcel.readString())
        }

        override fun newArray(size: Int): Array<ExternalLinks?> {
            return arrayOfNulls(size)
        }
    }
}
