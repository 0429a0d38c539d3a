/*
 * Describes one document in a library response. Gson fills it from snake_case JSON keys, and
 * Android components pass it around as a Parcelable or Serializable.
 */
package com.dalteza.fusionapplication.data.model.response.documents

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Document(
    @SerializedName("document_id") val documentId: String,
    @SerializedName("url") val url: String,
    @SerializedName("document_name") val documentName: String,
    @SerializedName("document_description") val documentDescription: String,
    @SerializedName("document_download_url") val documentDownloadUrl: String
): Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The five strings are written in constructor order, and DocumentCreator reads them back in
     * that same order, so reordering either side would swap fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(documentId)
        out.writeString(url)
        out.writeString(documentName)
        out.writeString(documentDescription)
        out.writeString(documentDownloadUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Document> = DocumentCreator()
    }

    class DocumentCreator : Parcelable.Creator<Document> {
        /**
         * Each read is asserted non-null with !!, so a parcel holding a null string throws
         * NullPointerException instead of building a Document.
         */
        override fun createFromParcel(parcel: Parcel): Document {
            return Document(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }
}
