/*
 * Holds one opening window that Gson reads from the "open" and "close" keys. formatHours passes
 * each end through DateTimeUtil with the given dateFormats and joins them as "open - close".
 */
package com.dalteza.fusionapplication.data.model.response

import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OpenCloseTime(
    @SerializedName("open")
    var openTime: String,
    @SerializedName("close")
    var closeTime: String
) : Serializable {

    fun formatHours(dateFormats: DateFormats): String {
        // A closing time of "24:00" is shown as the last minute of the day
        val close = if (closeTime == "24:00") {
            "23:59"
        } else {
            closeTime
        }
        val open = DateTimeUtil.formatTime(openTime, dateFormats)
        val end = DateTimeUtil.formatTime(close, dateFormats)
        return "$open - $end"
    }

    /**
     * True only for the exact strings "0:00" and "24:00", so "00:00" to "24:00" does not count as
     * all day.
     */
    fun isAllDay() = openTime == "0:00" && closeTime == "24:00"
}
