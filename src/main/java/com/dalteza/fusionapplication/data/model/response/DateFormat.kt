/*
 * Holds a format string and a list of extra flags, maps them to a Timer display mode, and can be
 * parcelled or Java-serialized.
 */
package com.dalteza.fusionapplication.data.model.response

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.Timer
import java.io.Serializable

class DateFormat(
        val format: String? = null,
        private val extra: ArrayList<String>? = arrayListOf()
) : Parcelable, Serializable {

    fun usesLowercaseAmPm(): Boolean {
        // orEmpty treats a null extra list as having no flags.
        return extra.orEmpty().contains("lowercaseAMPM")
    }

    /**
     * An "hh:mm" format in any letter case gives STANDARD. Any other non-null format gives
     * AM_PM_LOWER when extra holds lowercaseAMPM, and AM_PM otherwise. A null format gives AM_PM
     * even when the flag is set.
     */
    fun getDisplayMode(): Timer.DisplayMode {
        format?.let {
            return when {
                it.equals("hh:mm", ignoreCase = true) -> Timer.DisplayMode.STANDARD
                usesLowercaseAmPm() -> Timer.DisplayMode.AM_PM_LOWER
                else -> Timer.DisplayMode.AM_PM
            }
        }
        return Timer.DisplayMode.AM_PM
    }

    /**
     * createStringArrayList returns null when writeStringList was given null, and the nullable
     * extra accepts that. The empty-list default applies only when extra is left out.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(format)
        parcel.writeStringList(extra)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DateFormat> {
            override fun createFromParcel(parcel: Parcel): DateFormat {
                return DateFormat(parcel)
            }

            override fun newArray(size: Int): Array<DateFormat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
