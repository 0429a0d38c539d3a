/*
 * Represents one ledger line whose date, outlet, reference, description, debit, credit and
 * narration are all kept as raw strings from the JSON, and copies it to and from a Parcel.
 * writeToParcel emits the seven strings in constructor order, and createFromParcel reads them back
 * in that same order. Adding or reordering a field therefore means changing both methods together.
 */
package com.dalteza.fusionapplication.data.model.response.winHms

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Suppress("ParcelCreator")
data class WinHmsLedgerDataDetail constructor(
    @SerializedName("date")
    val dateText: String,
    @SerializedName("outlet")
    val outlet: String,
    @SerializedName("refno")
    val refno: String,
    @SerializedName("details")
    val details: String,
    @SerializedName("debit_amount")
    val debit: String,
    @SerializedName("credit_amount")
    val credit: String,
    @SerializedName("narration")
    private val narration: String,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(dateText)
        out.writeString(outlet)
        out.writeString(refno)
        out.writeString(details)
        out.writeString(debit)
        out.writeString(credit)
        // narration is private but must still be written, because the reader expects a seventh
        // string here and the rebuilt object would otherwise differ in equals.
        out.writeString(narration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WinHmsLedgerDataDetail> =
            object : Parcelable.Creator<WinHmsLedgerDataDetail> {
                override fun createFromParcel(parcel: Parcel): WinHmsLedgerDataDetail {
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
