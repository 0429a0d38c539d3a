package app.ordering.ui

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.response.ordering.Product
import com.dalteza.fusionapplication.data.model.response.ordering.VendorDetail
import lorritix.AvailabilityItem
import ui.adapter.ViewBindingItem

/**
 * Turns a vendor's details and menu into the vendor menu's rows: one opening-hours row per day the
 * vendor has hours for (Monday first), and one row per product.
 */
object OpeningHoursFormatter {

    private val days = listOf(
        "monday" to R.string.monday, "tuesday" to R.string.tuesday, "wednesday" to R.string.wednesday,
        "thursday" to R.string.thursday, "friday" to R.string.friday, "saturday" to R.string.saturday,
        "sunday" to R.string.sunday
    )

    /** Days without hours are left out; the rows take no clicks, so onClick is not called. */
    fun formatDetails(
        details: VendorDetail,
        resources: ResourceProvider,
        @Suppress("UNUSED_PARAMETER") onClick: () -> Unit
    ): List<ViewBindingItem<*>> {
        val hours = details.openingHours ?: return emptyList()
        return days.mapNotNull { (key, name) ->
            hours[key]?.let { AvailabilityItem(resources.getString(name), "${it.openTime} - ${it.closeTime}") }
        }
    }

    /** The product's row; a tap reports its productID. */
    fun formatProduct(product: Product, currencySymbol: String, onClick: (String) -> Unit): ViewBindingItem<*> =
        MenuProductItem(product, currencySymbol, onClick)
}
