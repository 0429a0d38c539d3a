/*
 * Helpers for ordering screens: they turn a product's price and attributes into styled text, find
 * the next day a vendor opens, and gather vendor policies. formatPrice chooses one of three
 * renderings. getNextOpening steps forward day by day through getOpeningTime and getDayName.
 * collectPolicies converts each vendor's policy. None of these functions keeps state between
 * calls.
 */
package app.ordering.ui

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import androidx.core.content.ContextCompat
import app.format.applyForegroundColor
import app.format.buildSpannable
import app.format.concatSpannables
import app.format.copySpannable
import app.format.foregroundColor
import app.format.formatCurrency
import app.format.isNotEmptyCollection
import app.format.strikethrough
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAttribute
import com.dalteza.fusionapplication.data.model.response.ordering.VendorList
import com.dalteza.fusionapplication.data.policy.VendorPolicy
import java.util.Calendar

object OrderingUtils {

    /**
     * The checks run in order. A time-restricted product shows formattedAddPrice in red, or the
     * sold-out string when that value is null. A product with both discount attributes shows a
     * discount breakdown. Any other product shows only the formatted addPrice.
     */
    fun formatPrice(addPrice: Float, formattedAddPrice: String?, timeRestricted: Boolean, attributes: ArrayList<ProductAttribute>, currencySymbol: String, context: Context): SpannableString {
        fun getAttribute(attribute: String) = attributes.find { it.name == attribute }

        val originalPrice = getAttribute("original_price")
        val integratedDiscount = getAttribute("integrated_discount")

        val r = context.resources

        return when {
            timeRestricted -> buildSpannable {
                foregroundColor(ContextCompat.getColor(context, R.color.red_warning), formattedAddPrice ?: r.getString(R.string.sold_out))
            }
            // Product has discount attributes: show the price, the struck-through original price and the discount.
            (originalPrice?.value != null && integratedDiscount?.value != null) -> {
                // The original price and the discount text appear only when the original is above
                // addPrice. Otherwise both become empty strings, and only the price and a trailing
                // space remain. For example, addPrice 8.0 with original_price "10" and
                // integrated_discount "20" gives the price, a struck-through grey 10, and the
                // percent-off text built from "20%".
                val hasDiscount = originalPrice.value?.toFloat()!! > addPrice
                buildSpannable {
                    val disc = if (hasDiscount) "${integratedDiscount.value}%" else null
                    val orig = if (hasDiscount) originalPrice.value.toFloat().formatCurrency(currencySymbol) else ""
                    concatSpannables(
                            concatSpannables(
                                    copySpannable(addPrice.formatCurrency(currencySymbol) + " "),
                                    applyForegroundColor(ContextCompat.getColor(context, R.color.disabled_grey), strikethrough(orig))
                            ),
                            foregroundColor(ContextCompat.getColor(context, R.color.success_green), if (hasDiscount) r.getString(R.string.ordering_percent_off, disc) else "")
                    )
                }
            }
            // Default option is to just format the price.
            else -> buildSpannable {
                copySpannable(addPrice.formatCurrency(currencySymbol))
            }
        }
    }

    /**
     * The loop runs six times, from tomorrow through six days ahead, and today is never checked.
     * It returns the first day that has an entry in openingTime, as the day name followed by the
     * formatted hours. A null formats makes the let yield null, so that day is skipped through
     * continue. If none of the six days qualifies, the result is an empty string.
     */
    fun getNextOpening(context: Context, openingTime: Map<String, OpenCloseTime>, formats: DateFormats?): String {
        val calendar = Calendar.getInstance()
        for (i in 1 until 7) {
            calendar.add(Calendar.DATE, 1)
            return getOpeningTime(openingTime, calendar)?.let { "${context.resources.getDayName(calendar)} ${it.formatHours(formats ?: return@let null)}" } ?: continue
        }

        return ""
    }

    private fun Resources.getDayName(calendar: Calendar) = when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> getString(R.string.sunday)
        Calendar.MONDAY -> getString(R.string.monday)
        Calendar.TUESDAY -> getString(R.string.tuesday)
        Calendar.WEDNESDAY -> getString(R.string.wednesday)
        Calendar.THURSDAY -> getString(R.string.thursday)
        Calendar.FRIDAY -> getString(R.string.friday)
        Calendar.SATURDAY -> getString(R.string.saturday)
        else -> ""
    }

    /**
     * Maps the calendar's weekday to a lowercase English day-name key. A day that is missing from
     * the map gives null.
     */
    fun getOpeningTime(openingHours: Map<String, OpenCloseTime>, calendar: Calendar): OpenCloseTime? =
            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> openingHours["sunday"]
                Calendar.MONDAY -> openingHours["monday"]
                Calendar.TUESDAY -> openingHours["tuesday"]
                Calendar.WEDNESDAY -> openingHours["wednesday"]
                Calendar.THURSDAY -> openingHours["thursday"]
                Calendar.FRIDAY -> openingHours["friday"]
                Calendar.SATURDAY -> openingHours["saturday"]
                else -> null
            }

    /**
     * Returns null for a null vendorList, and also when nothing was collected, so callers get
     * either a filled list or null. A vendor counts only if its policy hasId. Each policy is
     * converted with that vendor's vendorID, and a null conversion result is skipped.
     */
    @JvmStatic
    fun collectPolicies(vendorList: ArrayList<VendorList>?): List<VendorPolicy>? {
        val policies = mutableListOf<VendorPolicy>()
        vendorList ?: return null

        vendorList.forEach {
            it.vendorDetails.policy?.let {policy ->
                if (policy.hasId()) it.vendorDetails.policy?.toVendorPolicy(it.vendorDetails.vendorID)?.let { url -> policies.add(url) }
            }
        }

        return if (policies.isNotEmptyCollection()) policies else null
    }
}
