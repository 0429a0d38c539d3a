/*
 * Carries the details a checkout screen needs and passes them between Android components as a
 * Parcelable. The sealed base holds the toolbar title, order title, currency symbol and payment
 * options. SpacesCheckoutInfo supplies these for a space booking and hands its spacesTitle up as
 * the order title. Its writeToParcel and CREATOR.createFromParcel are a hand-written pair that
 * must write and read the same fields in the same order, because a parcel carries no field names.
 */
package com.dalteza.fusionapplication.feature.payment.checkout

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.dalteza.fusionapplication.data.model.request.adhocorder.CaptureFieldsModel
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType

sealed class CheckoutInfo(
    open val toolbarTitle: String,
    val orderTitle: String,
    open val currencySymbol: String,
    open val paymentOptions: List<PaymentType>,
) : Parcelable {
    /**
     * Adding, removing or reordering a constructor field means editing writeToParcel and
     * createFromParcel together; otherwise every later read is misaligned.
     */
    data class SpacesCheckoutInfo(
        override val toolbarTitle: String,
        val spacesTitle: String,
        val selectedDate: String,
        val startTime: String,
        val durationInMinutes: Int,
        val location: String,
        val cost: CharSequence,
        val requiresApproval: Boolean,
        override val currencySymbol: String,
        override val paymentOptions: List<PaymentType>,
        val spaceId: String,
        val numberOfAttendees: Int,
        val captureFields: ArrayList<CaptureFieldsModel?>?,
        val discountExpiryInfo: CharSequence?,
    ) : CheckoutInfo(toolbarTitle, spacesTitle, currencySymbol, paymentOptions) {

        /**
         * Zero says no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(toolbarTitle)
            parcel.writeString(spacesTitle)
            parcel.writeString(selectedDate)
            parcel.writeString(startTime)
            parcel.writeInt(durationInMinutes)
            parcel.writeString(location)
            // TextUtils writes the CharSequence together with its parcelable spans, and the
            // matching read uses TextUtils.CHAR_SEQUENCE_CREATOR.
            TextUtils.writeToParcel(cost, parcel, flags)
            // The Boolean is stored as 1 or 0, and the reader treats any non-zero value as true.
            parcel.writeInt(if (requiresApproval) 1 else 0)
            parcel.writeString(currencySymbol)
            // Enum entries go as a count followed by each name. For example, two options write 2
            // and then two name strings. The reader rebuilds them with valueOf, which throws if a
            // name is not a PaymentType entry.
            parcel.writeInt(paymentOptions.size)
            paymentOptions.forEach { parcel.writeString(it.name) }
            parcel.writeString(spaceId)
            parcel.writeInt(numberOfAttendees)
            // A leading 0 or 1 marks whether the list exists, followed by its size and a 0/1
            // presence flag before each element, so both a null list and null entries survive the
            // round trip.
            if (captureFields == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(captureFields.size)
                captureFields.forEach { field ->
                    if (field == null) {
                        parcel.writeInt(0)
                    } else {
                        parcel.writeInt(1)
                        field.writeToParcel(parcel, flags)
                    }
                }
            }
            // TextUtils accepts a null discountExpiryInfo, and CHAR_SEQUENCE_CREATOR reads it back
            // as null.
            TextUtils.writeToParcel(discountExpiryInfo, parcel, flags)
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Android looks up when
         * unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<SpacesCheckoutInfo> {
            override fun createFromParcel(parcel: Parcel): SpacesCheckoutInfo {
                // The !! calls throw if a string reads back null, as happens when the read order
                // no longer matches writeToParcel.
                val toolbarTitle = parcel.readString()!!
                val spacesTitle = parcel.readString()!!
                val selectedDate = parcel.readString()!!
                val startTime = parcel.readString()!!
                val durationInMinutes = parcel.readInt()
                val location = parcel.readString()!!
                val cost = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                val requiresApproval = parcel.readInt() != 0
                val currencySymbol = parcel.readString()!!
                val paymentOptionsSize = parcel.readInt()
                val paymentOptions = ArrayList<PaymentType>(paymentOptionsSize)
                for (i in 0 until paymentOptionsSize) {
                    paymentOptions.add(PaymentType.valueOf(parcel.readString()!!))
                }
                val spaceId = parcel.readString()!!
                val numberOfAttendees = parcel.readInt()
                val captureFields = if (parcel.readInt() == 0) {
                    null
                } else {
                    val captureFieldsSize = parcel.readInt()
                    ArrayList<CaptureFieldsModel?>(captureFieldsSize).apply {
                        for (i in 0 until captureFieldsSize) {
                            add(
                                if (parcel.readInt() == 0) {
                                    null
                                } else {
                                    CaptureFieldsModel.CREATOR.createFromParcel(parcel)
                                },
                            )
                        }
                    }
                }
                val discountExpiryInfo = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                return SpacesCheckoutInfo(
                    toolbarTitle,
                    spacesTitle,
                    selectedDate,
                    startTime,
                    durationInMinutes,
                    location,
                    cost,
                    requiresApproval,
                    currencySymbol,
                    paymentOptions,
                    spaceId,
                    numberOfAttendees,
                    captureFields,
                    discountExpiryInfo,
                )
            }
            override fun newArray(size: Int): Array<SpacesCheckoutInfo?> = arrayOfNulls(size)
        }
    }
}
