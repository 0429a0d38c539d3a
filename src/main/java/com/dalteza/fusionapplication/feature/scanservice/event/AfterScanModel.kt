/*
 * Carries the result of an accepted user-key scan: name, company, image URL, the event and
 * optional custom fields. writeToParcel and createFromParcel must use the same order: three
 * strings, then the event in its own parcel form, then a flagged list. Any change on one side must
 * be mirrored on the other.
 */
package com.dalteza.fusionapplication.feature.scanservice.event

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.data.model.response.events.EventAttemptResponse

data class AfterScanModel(
        val fullName: String?,
        val company: String?,
        val imageUrl: String?,
        val event: EventAttemptResponse,
        val customFieldList: ArrayList<CompletedCustomField>?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fullName)
        out.writeString(company)
        out.writeString(imageUrl)
        // The event is written inline by its own writeToParcel, so the reader must call
        // EventAttemptResponse.CREATOR at this same position.
        event.writeToParcel(out, flags)

        // 0 marks a null list; 1 is followed by the size and the items
        if (customFieldList == null) {
            out.writeInt(0)
        } else {
            with(out) {
                writeInt(1)
                writeInt(customFieldList.size)
                // Each item goes through Java serialization. For example, two fields are written
                // as 1, 2, item, item.
                for (b in customFieldList) writeSerializable(b)
            }
        }
    }

    companion object {

        @JvmField final val CREATOR: Parcelable.Creator<AfterScanModel> = AfterScanModelCreator()
    }

    class AfterScanModelCreator : Parcelable.Creator<AfterScanModel> {
        override fun createFromParcel(parcel: Parcel): AfterScanModel {

            val fullName = parcel.readString()
            val company = parcel.readString()
            val imageUrl = parcel.readString()
            val event = EventAttemptResponse.CREATOR.createFromParcel(parcel)
            // Any nonzero flag counts as present, which matches the 1 written by writeToParcel.
            // The size that follows presizes the list.
            val customFieldList = when(parcel.readInt()) {
               0 -> null
                else -> parcel.readInt().let { size ->
                    ArrayList<CompletedCustomField>(size).also {
                        with (parcel) {
                            for (i in 0 until size) {
                                // If the read order drifts from the write order, this cast or a
                                // later read fails.
                                it.add(readSerializable() as CompletedCustomField)
                            }
                        }
                    }
                }
            }

            return AfterScanModel(fullName, company, imageUrl, event, customFieldList)
        }

        override fun newArray(size: Int) = arrayOfNulls<AfterScanModel>(size)

    }

}
