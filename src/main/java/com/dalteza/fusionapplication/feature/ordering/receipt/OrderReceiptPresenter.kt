/*
 * Drives the order receipt screen and its order-again and cancel actions. setOrderDetails builds
 * the rows at once. orderAgain and cancelOrder go through the interactor, whose replies come back
 * through onVendorLoaded, onOrderCancelled and onError. Reordering checks the order the interactor
 * returns, not the one passed to setOrderDetails.
 */
package com.dalteza.fusionapplication.feature.ordering.receipt

import app.format.formatCurrency
import app.ordering.ui.CartSession
import app.ui.adapter.CartCustomFieldCostAdapterItem
import app.ui.adapter.CostSummaryAdapterItem
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import ui.adapter.ViewBindingItem

/**
 * The order receipt: shows the order's items with their options and prices, then its cost rows; cancels the order, and orders it again once the
 * vendor is open and the products can still be had.
 */
class OrderReceiptPresenter(
    private val interactor: OrderReceiptInteractor,
    private val resourceWrapper: ResourceWrapper
) : OrderReceiptInteractor.ReceiptCallbacks {

    interface OrderReceiptView {
        fun presentVendorUnavailable(vendorName: String?, openingTime: Map<String, OpenCloseTime>)
        fun presentNoAvailableProducts()
        fun trackOrderAgainEvent(vendorID: String)
        fun presentCloseReceipt()
        fun presentOrderCancelled(orderId: String)
        fun presentOrderAgainOrderChanged()
        fun presentOrderAgain()
        fun presentReceiptDetails(receiptDetails: ArrayList<ViewBindingItem<*>>)
        fun presentInitialScrollPosition()
    }

    private var view: OrderReceiptView? = null

    init {
        // Set on creation so that replies to later interactor calls reach this presenter.
        interactor.listener = this
    }

    fun setView(view: OrderReceiptView?) {
        this.view = view
    }

    fun setOrderDetails(order: OrderHistoryModel, currencySymbol: String) {
        fun Float.money() = formatCurrency(currencySymbol)
        val rows = arrayListOf<ViewBindingItem<*>>()
        // The order history lists a product's size among its options.
        order.orderItems.orEmpty().forEachIndexed { i, item ->
            rows += CartCustomFieldCostAdapterItem("item$i", "${item.productCount} × ${item.productName}", item.totalCost, currencySymbol, false)
            // Each addon's cost is its price adjustment times the item count, so 0.50 with count 3
            // gives 1.50. An unparsable adjustment counts as 0 and an unparsable count as 1.
            item.addons.orEmpty().forEachIndexed { j, addon ->
                val cost = (addon.priceAdjustment?.toFloatOrNull() ?: 0f) * (item.productCount?.toIntOrNull() ?: 1)
                rows += CartCustomFieldCostAdapterItem("item$i:$j", "${addon.optionName} (${addon.productOptionName})", cost, currencySymbol, true)
            }
        }
        // Discount, delivery and tip are passed as null when zero, while subtotal, tax and total
        // are always formatted and passed.
        rows += CostSummaryAdapterItem(
            subTotal = order.ordersubtotal.money(),
            tax = order.taxCost.money(),
            taxName = order.taxName,
            taxInclusive = order.taxInclusive,
            promotion = if (order.costDiscount != 0f) order.costDiscount.money() else null,
            delivery = if (order.deliveryCost != 0f) order.deliveryCost.money() else null,
            totalCost = order.orderTotal.money(),
            promoCode = order.promoCode,
            message = order.statusTextLong,
            tip = if (order.tipCost != 0f) order.tipCost.money() else null
        )
        view?.presentReceiptDetails(rows)
    }

    fun orderAgain() {
        // Without a vendor id nothing happens and no event is tracked.
        val vendorId = interactor.getOrderHistoryModel().vendorId ?: return
        view?.trackOrderAgainEvent(vendorId)
        interactor.loadVendor(vendorId)
    }

    fun cancelOrder(orderId: String) {
        interactor.cancelOrder(orderId)
    }

    override fun onError(message: String?) {
        // Any error closes the receipt, and the message is not used.
        view?.presentCloseReceipt()
    }

    override fun onOrderCancelled(orderId: String?) {
        // A null order id drops the callback, so the view is not told.
        view?.presentOrderCancelled(orderId ?: return)
    }

    /**
     * An unavailable vendor shows its next opening; an order whose products are all gone shows
     * that; changed, missing or sold-out products are confirmed first; otherwise the vendor goes
     * into the cart and the order summary opens.
     */
    override fun onVendorLoaded(vendor: Vendor?) {
        val order = interactor.getOrderHistoryModel()
        val details = vendor?.details
        // A null vendor or missing details counts as unavailable, as does an isAvailable of
        // "false" in any letter case; the order's vendor name and no opening hours serve as
        // fallbacks.
        if (details == null || details.isAvailable?.equals("false", ignoreCase = true) == true) {
            view?.presentVendorUnavailable(details?.name ?: order.vendorName, details?.openingHours ?: emptyMap())
            return
        }
        val validation = order.reorderValidation
        // Missing and sold-out product ids merge into one set; with no validation, nothing counts
        // as unavailable.
        val unavailable = validation?.let { (it.missingProducts + it.soldOutProducts).toSet() } ?: emptySet()
        val items = order.orderItems.orEmpty()
        if (items.isEmpty() || items.all { it.pid in unavailable }) {
            view?.presentNoAvailableProducts()
            return
        }
        // The vendor is stored in the cart session before the view is told, whether or not the
        // order changed.
        CartSession.cartVendor = vendor
        CartSession.selectedVendor = vendor
        // Any non-empty validation list marks the order as changed; with no validation, it counts
        // as unchanged.
        val changed = validation != null && (unavailable.isNotEmpty() || validation.missingOptions.isNotEmpty() ||
            validation.soldOutOptions.isNotEmpty() || validation.changedPriceProducts.isNotEmpty() ||
            validation.changedPriceOptions.isNotEmpty())
        if (changed) view?.presentOrderAgainOrderChanged() else view?.presentOrderAgain()
    }
}
