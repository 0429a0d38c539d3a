/*
 * Picks the display colours and builds the text pieces for event booking items. statusColors
 * matches a payment status string, ignoring case, to a pair of background and text colours. When
 * there is no status, it falls back to the cancellation and refresh flags. joinWithSuffix and
 * prefixIfPresent build the time and location strings. The object holds no state.
 */
package app.eventmapping

import android.content.Context
import app.format.isNotBlankText
import com.aberdeenstandard.bcnfira.R
import kotlin.Pair

object EventStatusHelper {

    /**
     * Appends the suffix to the start-end time string, separated by a space,
     * unless the suffix is null or blank.
     */
    fun joinWithSuffix(startEndTime: String, suffix: String?): String {
        // For example, "10:00 - 11:00" with "CET" gives "10:00 - 11:00 CET", while a null or blank
        // suffix leaves the time unchanged.
        val suffixPart = if (suffix.isNullOrBlank()) "" else " $suffix"
        return "$startEndTime$suffixPart"
    }

    /**
     * Returns a [Pair] of (backgroundColor, textColor) for the payment status chip.
     * Returns (-1, -1) when no status chip should be displayed.
     */
    fun statusColors(context: Context, paymentStatusText: String?, isCancelled: Boolean, showRefreshIndicator: Boolean?): Pair<Int, Int> {
        return when {
            // With no status text, cancellation takes priority. Only an explicit false refresh
            // flag gives grey, and null or true gives no chip.
            paymentStatusText.isNullOrEmpty() -> when {
                isCancelled -> Pair(
                    context.getColor(R.color.event_cancelled),
                    context.getColor(co.rallaro.sdk.R.color.white)
                )
                showRefreshIndicator == false -> Pair(
                    context.getColor(R.color.disabled_grey),
                    context.getColor(co.rallaro.sdk.R.color.white)
                )
                else -> Pair(-1, -1)
            }
            // Failure-like statuses share the cancelled colours. Matching ignores case but not
            // spelling, so "payment_failed" falls through to the else branch.
            paymentStatusText.equals("refunded", ignoreCase = true) ||
            paymentStatusText.equals("rejected", ignoreCase = true) ||
            paymentStatusText.equals("payment failed", ignoreCase = true) ||
            paymentStatusText.equals("failed", ignoreCase = true) -> Pair(
                context.getColor(R.color.event_cancelled),
                context.getColor(co.rallaro.sdk.R.color.white)
            )
            // All three pending variants share one colour pair with dark text.
            paymentStatusText.equals("pending_approval", ignoreCase = true) ||
            paymentStatusText.equals("pending", ignoreCase = true) ||
            paymentStatusText.equals("pending_refund", ignoreCase = true) -> Pair(
                context.getColor(R.color.event_refund_status),
                context.getColor(R.color.text_color)
            )
            paymentStatusText.equals("paid", ignoreCase = true) -> Pair(
                context.getColor(R.color.event_paid_status),
                context.getColor(R.color.text_color)
            )
            else -> Pair(-1, -1)
        }
    }

    /**
     * When the image tag is shown, the label leads and a non-blank location follows after a comma,
     * so "Workshop" and "Hall A" give "Workshop, Hall A". Otherwise only the location is returned,
     * as an empty string when it is null.
     */
    fun prefixIfPresent(label: String?, location: String?, isDisplayImageTag: Boolean): String? =
        when {
            isDisplayImageTag -> "$label${if (location.isNotBlankText()) ", $location" else ""}"
            else -> location.orEmpty()
        }
}
