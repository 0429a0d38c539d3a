/*
 * Carries a membership ledger (an optional display id, a top-up service id, a float balance, an
 * optional ledger period and its detail lines) and parcels it for passing between Android
 * components. The nullable ledger period is encoded with a presence flag. The detail list is
 * count-prefixed, and each line is delegated to WinHmsLedgerDataDetail's parcel code.
 * getBalanceDisplay turns the sign of the balance into a credit or debit string resource.
 */
package com.dalteza.fusionapplication.data.model.response.winHms

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import com.aberdeenstandard.bcnfira.R
import com.google.gson.annotations.SerializedName

@Suppress("ParcelCreator")
data class WinHmsLedgerResponse constructor(
    @SerializedName("display_id")
    val membershipId: String?,
    @SerializedName("topup_service")
    val topupServiceId: Int,
    @SerializedName("balance_float")
    val balance: Float,
    @SerializedName("ledger_period")
    val ledgerDurationInDays: Int?,
    @SerializedName("details")
    val details: List<WinHmsLedgerDataDetail>,
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(membershipId)
        out.writeInt(topupServiceId)
        out.writeFloat(balance)
        // A 0 flag means null and nothing follows; a value of 30 is written as 1 then 30, and the
        // reader undoes this by checking the flag before reading.
        if (ledgerDurationInDays == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(ledgerDurationInDays)
        }
        out.writeInt(details.size)
        details.forEach { it.writeToParcel(out, flags) }
    }

    override fun describeContents(): Int = 0

    /**
     * Formats the balance as a credit, or as a debit of its absolute value when it is not non-negative.
     */
    fun getBalanceDisplay(resources: Resources): String {
        return when {
            // Zero counts as credit; -12.5 goes to the debit string as 12.5, and NaN fails the
            // comparison, so it also takes the debit branch.
            balance >= 0f -> {
                resources.getString(R.string.balance_credit, balance)
            }
            else -> {
                resources.getString(R.string.balance_debit, -balance)
            }
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<WinHmsLedgerResponse> {
            override fun createFromParcel(parcel: Parcel): WinHmsLedgerResponse {
                return WinHmsLedgerResponse(
                    membershipId = parcel.readString(),
                    topupServiceId = parcel.readInt(),
                    balance = parcel.readFloat(),
                    ledgerDurationInDays = if (parcel.readInt() == 0) null else parcel.readInt(),
                    details = (0 until parcel.readInt()).map {
                        WinHmsLedgerDataDetail.CREATOR.createFromParcel(parcel)
                    },
                )
            }

            override fun newArray(size: Int): Array<WinHmsLedgerResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
