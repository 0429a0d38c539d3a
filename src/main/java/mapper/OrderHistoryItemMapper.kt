/*
 * Builds one order-history row from a past order, passing most fields through unchanged and
 * formatting the total as text.
 */
package mapper

import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import items.OrderHistoryItem
import java.util.Locale

/**
 * Turns a past order (orderHistory) into its order-history row.
 */
object OrderHistoryItemMapper {

    /**
     * A missing order id becomes an empty item id; the total is the currency prefix (empty when
     * null) followed by the amount to two decimals in the device locale, e.g. "GBP" and 12.5 give
     * "GBP12.50" in an English locale.
     */
    @JvmStatic
    fun toListItem(order: OrderHistoryModel, currency: String?, onClick: () -> Unit, onCancel: () -> Unit) =
        OrderHistoryItem(
            itemId = order.orderId ?: "",
            vendorName = order.vendorName,
            vendorBanner = order.vendorBanner,
            orderDate = order.orderDate,
            total = (currency ?: "") + String.format(Locale.getDefault(), "%.2f", order.orderTotal),
            statusText = order.statusText,
            isCancellable = order.isCancellable,
            onClick = onClick,
            onCancel = onCancel,
        )
}
