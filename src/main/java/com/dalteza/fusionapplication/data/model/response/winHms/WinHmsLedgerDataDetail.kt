package com.dalteza.fusionapplication.data.model.response.winHms

import android.os.Parcel
import android.os.Parcelable
import dh.c_2

@Suppress("ParcelCreator")
data class WinHmsLedgerDataDetail constructor(
    @c_2("date")
    val dateText: String,
    @c_2("outlet")
    val outlet: String,
    @c_2("refno")
    val refno: String,
    @c_2("details")
    val details: String,
    @c_2("debit_amount")
    val debit: String,
    @c_2("credit_amount")
    val credit: String,
    @c_2("narration")
    private val narration: String,
) : Parcelable {

    /**
     * The seven strings are written in declaration order. narration is private but is still
     * included, so it survives the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(dateText)
        out.writeString(outlet)
        out.writeString(refno)
        out.writeString(details)
        out.writeString(debit)
        out.writeString(credit)
        out.writeString(narration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WinHmsLedgerDataDetail> =
            object : Parcelable.Creator<WinHmsLedgerDataDetail> {
                override fun createFromParcel(parcel: Parcel): WinHmsLedgerDataDetail {
                    // Named arguments are evaluated top to bottom. This list must stay in the same
                    // order as writeToParcel, or values land in the wrong fields.
                    return WinHmsLedgerDataDetail(
                        dateText = parcel.readString(),
                        outlet = parcel.readString(),
                        refno = parcel.readString(),
                        details = parcel.readString(),
                        debit = parcel.readString(),
                        credit = parcel.readString(),
                        narration = parcel.readString(),
                    )
                }

                override fun newArray(size: Int): Array<WinHmsLedgerDataDetail?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
