/*
 * Groups five optional DateFormat values that Gson fills from the date_format_long,
 * date_format_short, both with_time keys and time_format, and parcels them. Each field is written
 * as an int flag, 0 for null or 1 followed by that DateFormat's format string and extra list. The
 * fixed order is long, short, long with time, short with time, then time.
 */
package com.dalteza.fusionapplication.data.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DateFormats(
        @SerializedName("date_format_long") val longDateFormat: DateFormat? = null,
        @SerializedName("date_format_short") val shortDateFormat: DateFormat? = null,
        @SerializedName("date_format_long_with_time") val longDateWithTimeFormat: DateFormat? = null,
        @SerializedName("date_format_short_with_time") val shortDateWithTimeFormat: DateFormat? = null,
        @SerializedName("time_format") val timeFormat: DateFormat? = null
) : Parcelable, Serializable {

    /**
     * Each readInt consumes one flag before it decides whether to read a DateFormat. The five
     * arguments must therefore keep the same order as the blocks in writeToParcel; swapping two
     * would give one field another field's data.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else DateFormat(parcel),
            if (parcel.readInt() == 0) null else DateFormat(parcel),
            if (parcel.readInt() == 0) null else DateFormat(parcel),
            if (parcel.readInt() == 0) null else DateFormat(parcel),
            if (parcel.readInt() == 0) null else DateFormat(parcel)) {
    }

    /**
     * Example: with only timeFormat set, the parcel holds four 0 ints, then 1, then the time
     * format's string and list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (longDateFormat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // DateFormat's fields are written inline with no class name, which matches the
            // constructor calling DateFormat(parcel) directly.
            longDateFormat.writeToParcel(parcel, flags)
        }

        if (shortDateFormat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shortDateFormat.writeToParcel(parcel, flags)
        }

        if (longDateWithTimeFormat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            longDateWithTimeFormat.writeToParcel(parcel, flags)
        }

        if (shortDateWithTimeFormat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shortDateWithTimeFormat.writeToParcel(parcel, flags)
        }

        if (timeFormat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            timeFormat.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DateFormats> {
            override fun createFromParcel(parcel: Parcel): DateFormats {
                return DateFormats(parcel)
            }

            override fun newArray(size: Int): Array<DateFormats?> {
                return arrayOfNulls(size)
            }
        }
    }
}
