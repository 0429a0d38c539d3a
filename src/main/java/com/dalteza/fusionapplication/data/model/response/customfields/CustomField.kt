/*
 * Custom field definition that Gson reads from JSON and that also travels as a Parcelable.
 * writeToParcel and CustomFieldCreator must keep the same order: id, type marker with the type
 * name, label, then the attributes' own layout. Any field added to one side must be added to the
 * other at the same position.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomField(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: CustomFieldType?,
    @SerializedName("label")
    val label: String,
    @SerializedName("attributes")
    val attributes: CustomFieldAttributes
) : Parcelable, Serializable {

    /** The field's name as the booking screens read it: its label. */
    val name: String get() = label

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // A leading 0 marks a missing type, 1 is followed by the type's name
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The type is stored by enum name and restored with valueOf, which throws if the name
            // matches no CustomFieldType constant.
            out.writeString(type.name)
        }
        out.writeString(label)
        attributes.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomField> = CustomFieldCreator()
    }

    class CustomFieldCreator : Parcelable.Creator<CustomField> {
        /**
         * The !! asserts that id and label were written as non-null strings. The attributes are
         * read last because writeToParcel writes them last.
         */
        override fun createFromParcel(parcel: Parcel) = CustomField(
            parcel.readString()!!,
            if (parcel.readInt() == 0)
                null
            else
                CustomFieldType.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            CustomFieldAttributes.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<CustomField>(size)
    }
}
