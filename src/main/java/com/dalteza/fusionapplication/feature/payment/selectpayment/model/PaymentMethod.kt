/*
 * Models the payment choices a user can pick as a Parcelable sealed hierarchy, so a selection can
 * travel in Bundles or Intents between screens. A card carries its id, last four digits and brand.
 * The two non-card choices are singletons whose id is the matching PaymentType name; for example,
 * PayLaterMethod.id is "LATER". Each subtype has its own CREATOR, and reading must follow the
 * exact field order that was written.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment.model

import android.os.Parcel
import android.os.Parcelable

sealed class PaymentMethod(open val id: String) : Parcelable {

    data class CardMethod(
        override val id: String,
        val last4: String,
        val brand: String
    ) : PaymentMethod(id) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeString(id)
                writeString(last4)
                writeString(brand)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<CardMethod> {
                    // Reads the three strings in the order writeToParcel wrote them. A null string
                    // in the parcel throws at the !! checks.
                    override fun createFromParcel(parcel: Parcel): CardMethod =
                        CardMethod(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

                    override fun newArray(size: Int): Array<CardMethod?> = arrayOfNulls(size)
                }
        }
    }

    object PayOnArrivalMethod : PaymentMethod(PaymentType.ON_ARRIVAL.name) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                // Writes a single int that createFromParcel reads and discards before returning
                // the same singleton, so the write and read sides must stay in step.
                writeInt(1)
            }
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR =
            object : Parcelable.Creator<PayOnArrivalMethod> {
                override fun createFromParcel(parcel: Parcel): PayOnArrivalMethod {
                    parcel.readInt()
                    return PayOnArrivalMethod
                }

                override fun newArray(size: Int): Array<PayOnArrivalMethod?> = arrayOfNulls(size)
            }
    }

    object PayLaterMethod : PaymentMethod(PaymentType.LATER.name) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                // Uses the same one-int format as PayOnArrivalMethod, read and discarded on the
                // way back in.
                writeInt(1)
            }
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR =
            object : Parcelable.Creator<PayLaterMethod> {
                override fun createFromParcel(parcel: Parcel): PayLaterMethod {
                    parcel.readInt()
                    return PayLaterMethod
                }

                override fun newArray(size: Int): Array<PayLaterMethod?> = arrayOfNulls(size)
            }
    }
}
