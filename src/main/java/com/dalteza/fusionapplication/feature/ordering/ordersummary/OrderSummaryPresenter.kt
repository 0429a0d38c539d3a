/*
 * Runs the order summary screen. It reads the shared cart (products, promo code and vendor) from
 * CartSession and keeps the payment, delivery and tip choices in its own fields. It sends these to
 * OrderRepository to price or place the order, and fetches saved cards from PaymentDataSource.
 * Results come back through OrderSummaryView on the nullable view, so a response that arrives
 * while view is null is dropped. Each cart or choice handler changes state first and then calls
 * makeGetOrderPriceCall, so pricing always sees the edit, and placeCurrentOrder sends the same
 * fields.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ErrorType
import com.dalteza.fusionapplication.data.PaymentType
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.ordering.OrderDeliveryLocationModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPlaced
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPriceDetails
import com.dalteza.fusionapplication.data.repository.PaymentDataSource
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import app.ordering.ui.CartSession
import com.dalteza.fusionapplication.data.model.response.ordering.SelectType
import com.dalteza.fusionapplication.feature.ordering.model.CartAddon
import com.dalteza.fusionapplication.feature.ordering.ordersummary.model.CartProductAdapterItem
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.data.model.ErrorResponse

class OrderSummaryPresenter(private val orderingRepository: OrderRepository,
                            private val paymentRepository: PaymentDataSource): BaseInteractor() {

    /**
     * Callbacks that the presenter drives. Every call goes through view?., so none of them runs
     * while no view is attached.
     */
    interface OrderSummaryView {
        fun showCards(listCards: List<CardModel>)
        fun showDeliveryLocations(list: ArrayList<OrderDeliveryLocationModel>?)
        fun showPlaceOrderError(error: String)
        fun showPriceDetails(orderPriceDetails: OrderPriceDetails)
        fun showOrderPlaced(orderId: String)
        fun showOrderWarning(error: String)
        fun showOrderBlocked()
        fun showError(error: String?)

        // The summary's rows and controls (the handlers in this package call the presenter back).
        fun showCart()
        fun showProductOptions(cartProduct: CartProduct)
        fun showTerms()
        fun showPromoStatus(message: String?)
        fun setPlaceOrderEnabled(enabled: Boolean)
    }

    /**
     * Set and cleared by the screen. It is never required, and results that land while it is null
     * are lost without notice.
     */
    var view: OrderSummaryView? = null

    fun loadCards() {

        paymentRepository.getStripeCardsAsync(object: ResponseCallback<List<CardModel>> {
            override fun onSuccess(result: List<CardModel>?) {
                // A null card list is shown as an empty list rather than skipped.
                view?.showCards(result ?: emptyList())
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showError(errorResponse.message)
            }
        })

    }

    fun placeOrderPriceCheck(
        cardId: String,
        vendorId: String,
        products: List<CartProduct>,
        promoCode: String?,
        deliveryDate: String?,
        deliveryLocation: Int?,
        deliveryTime: Int?,
        paymentType: PaymentType,
        gratuityId: Int = 0
    ) {
        // The repository takes gratuityId before paymentType, which is the reverse of this
        // method's parameter order.
        orderingRepository.fetchOrderPricing(
            cardId, vendorId, products, promoCode, deliveryDate,
            deliveryLocation, deliveryTime, gratuityId, paymentType,object : ResponseCallback<OrderPriceDetails> {
                override fun onSuccess(result: OrderPriceDetails?) {
                    // A null pricing result shows nothing, not even an error.
                    result?.let {
                        view?.showPriceDetails(it)
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    view?.showError(errorResponse.message)
                }
            }
        )
    }

    fun loadDeliveryLocations(vendorId: String) {
        orderingRepository.fetchVendorDeliveryLocations(vendorId, object: ResponseCallback<ArrayList<OrderDeliveryLocationModel>> {
            override fun onSuccess(result: ArrayList<OrderDeliveryLocationModel>?) {
                view?.showDeliveryLocations(result)
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showError(errorResponse.message)
            }
        })
    }

    fun placeOrder(
        cardId: String,
        vendorId: String,
        voucherAmount: Float,
        products: List<CartProduct>,
        promoCode: String?,
        deliveryDate: String?,
        deliveryLocation: Int?,
        deliveryTime: Int?,
        customFields: Map<String, String>?,
        gratuityId: Int,
        paymentType: PaymentType
    ) {
        orderingRepository.placeOrder(
            cardId, vendorId,
            voucherAmount, products, promoCode, deliveryDate,
            deliveryLocation, deliveryTime, customFields, gratuityId, paymentType, object: ResponseCallback<OrderPlaced> {
                override fun onSuccess(result: OrderPlaced?) {
                    result?.let {
                        // The return inside the Elvis leaves onSuccess, so an order with no
                        // orderId shows neither success nor an error.
                        view?.showOrderPlaced(it.orderId ?: return)
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    // The four generic ErrorType codes go to showError, 1100 to showOrderBlocked
                    // and 1140 to showOrderWarning. Any other code goes to showPlaceOrderError.
                    // For 1140 and the other codes, a null message shows nothing.
                    when(errorResponse.code){
                        ErrorType.ERROR_CONNECTION.getNumVal(), ErrorType.ERROR_PARSE.getNumVal(),
                        ErrorType.ERROR_SERVER.getNumVal(), ErrorType.ERROR_VALIDATION.getNumVal() ->{
                            view?.showError(errorResponse.message)
                        }
                        1100 -> view?.showOrderBlocked()

                        1140 -> errorResponse.message?.let { view?.showOrderWarning(it) }

                        else ->{
                            errorResponse.message?.let { view?.showPlaceOrderError(it) }
                        }
                    }
                }
            }
        )
    }

    // The order being put together on the summary: how it is paid, delivered and tipped. The
    // promo code and the products live in CartSession, which the product screens share.
    var cardId: String = ""
    var paymentType: PaymentType = PaymentType.PAY_ON_ARRIVAL
    /**
     * Decides whether date, location and time are sent. Each pricing call overwrites it.
     */
    var isDelivery = false
    var deliveryLocation: Int? = null
    var deliveryDate: String? = null
    var deliveryTime: Int? = null
    var gratuityId = 0
    /**
     * Starts ticked. Only onCheckChanged changes it.
     */
    var termsAccepted = true

    /**
     * Prefers the vendor the cart belongs to and falls back to the selected vendor. If it is null,
     * pricing and placing return without a request.
     */
    private val vendorId get() = (CartSession.cartVendor ?: CartSession.selectedVendor)?.details?.vendorID

    /** Prices the cart as it stands; isDelivery says whether the chosen delivery location counts. */
    fun makeGetOrderPriceCall(isDelivery: Boolean) {
        // Stored before the early returns, so a later repriceCart keeps the chosen mode even when
        // this call sends nothing.
        this.isDelivery = isDelivery
        val vendorId = vendorId ?: return
        // An empty cart sends no pricing request, so the last price details shown stay on screen.
        if (CartSession.cartProducts.isEmpty()) return
        // For pickup, takeIf sends null for date, location and time while keeping the stored
        // values, so switching back to delivery restores them.
        placeOrderPriceCheck(
            cardId, vendorId, CartSession.cartProducts, CartSession.promoCode,
            deliveryDate.takeIf { isDelivery }, deliveryLocation.takeIf { isDelivery },
            deliveryTime.takeIf { isDelivery }, paymentType, gratuityId
        )
    }

    /** Places the priced cart with the same choices. */
    fun placeCurrentOrder(cost: Float) {
        // cost goes to placeOrder as voucherAmount and customFields as null. No empty-cart check
        // is made here.
        val vendorId = vendorId ?: return
        placeOrder(
            cardId, vendorId, cost, CartSession.cartProducts, CartSession.promoCode,
            deliveryDate.takeIf { isDelivery }, deliveryLocation.takeIf { isDelivery },
            deliveryTime.takeIf { isDelivery }, null, gratuityId, paymentType
        )
    }

    /**
     * Redraws the rows before the new price arrives, so the list reflects the edit at once.
     */
    private fun repriceCart() {
        view?.showCart()
        makeGetOrderPriceCall(isDelivery)
    }

    fun onAddPromoClicked(code: String) {
        // A blank or whitespace-only code becomes null, which prices the cart with no promo, the
        // same as removing it.
        CartSession.promoCode = code.trim().takeIf { it.isNotEmpty() }
        makeGetOrderPriceCall(isDelivery)
    }

    fun onRemovePromoClicked() {
        CartSession.promoCode = null
        view?.showPromoStatus(null)
        makeGetOrderPriceCall(isDelivery)
    }

    /** The code being typed differs from the applied one, so the applied code's status goes. */
    fun clearPromoStatus(code: String) {
        // If "SAVE" is applied and the user types "SAV", the status clears. Typing "SAVE" again
        // leaves it alone.
        if (code != CartSession.promoCode) view?.showPromoStatus(null)
    }

    fun onProductClicked(item: CartProductAdapterItem) {
        view?.showProductOptions(item.cartProduct)
    }

    /** An addon row reports its product's uniqueId: the product opens for editing. */
    fun onAddonClicked(uniqueProductId: String) {
        // An id with no matching cart line does nothing.
        CartSession.cartProducts.firstOrNull { it.uniqueId == uniqueProductId }?.let { view?.showProductOptions(it) }
    }

    fun onRemoveProductClicked(uniqueId: String) {
        // Removes every line with that id. It reprices even when nothing matched.
        CartSession.cartProducts.removeAll { it.uniqueId == uniqueId }
        repriceCart()
    }

    /** A new quantity for a cart line; the line's total follows its unit cost. */
    fun onAmountChanged(uniqueId: String, count: Int) {
        CartSession.cartProducts.replaceAll {
            // productCost already includes ticked addons, so a unit cost of 2.5 with count 3 gives
            // a totalItemCost of 7.5.
            if (it.uniqueId == uniqueId) it.copy(count = count, totalItemCost = it.productCost * count) else it
        }
        repriceCart()
    }

    /** Ticks an addon of a cart line on or off; one ticked on is taken from the vendor's menu. */
    fun onAddonStatusChanged(uniqueProductId: String, addonId: String, isChecked: Boolean) {
        CartSession.cartProducts.replaceAll { product ->
            if (product.uniqueId != uniqueProductId) return@replaceAll product
            // Dropping the addon first means ticking it again replaces it rather than adding a
            // duplicate.
            val addons = product.addons.filter { it.addonId != addonId }.toMutableList()
            // If the addon is not on the vendor's menu, it stays removed even when ticked.
            if (isChecked) menuAddon(product, addonId)?.let { addons += it }
            val unit = product.productBaseCost + addons.sumOf { it.cost.toDouble() }.toFloat()
            product.copy(addons = addons, productCost = unit, totalItemCost = unit * product.count)
        }
        repriceCart()
    }

    private fun menuAddon(product: CartProduct, addonId: String): CartAddon? {
        // Searches the products of every menu category and takes the first whose productID matches
        // the cart line's id.
        val menuProduct = (CartSession.cartVendor ?: CartSession.selectedVendor)?.menu.orEmpty()
            .flatMap { it.products.orEmpty() }.firstOrNull { it.productID == product.id } ?: return null
        // The first option item with a matching productOptionId wins, and the return inside
        // forEach leaves menuAddon directly.
        menuProduct.options.orEmpty().forEach { option ->
            option.items.firstOrNull { it.productOptionId == addonId }?.let {
                return CartAddon(
                    option.categoryName, option.optionId, it.optionName, it.productOptionId, it.priceAdjusted,
                    option.selectType, it.soldOut == "1", isRequired = option.selectType == SelectType.SINGLE
                )
            }
        }
        return null
    }

    /** The terms box: the order can only be placed while it is ticked. */
    fun onCheckChanged(isChecked: Boolean) {
        termsAccepted = isChecked
        // The place-order button follows the box directly and is not recomputed elsewhere here.
        view?.setPlaceOrderEnabled(isChecked)
    }

    fun onTermsClicked() {
        view?.showTerms()
    }

    /** A delivery location (its id) was picked: the order is delivered there. */
    fun onLocationClick(location: String) {
        // A non-numeric id stores a null location, but the cart is still priced as a delivery.
        deliveryLocation = location.toIntOrNull()
        // Choosing a location switches the order to delivery mode.
        makeGetOrderPriceCall(true)
    }

    /** A delivery slot was picked: date first, then the slot's time id. */
    fun onTimeClick(date: String, time: String) = updateResponse(time, date)

    /**
     * Takes time before date, the reverse of onTimeClick.
     */
    fun updateResponse(selectedTime: String, selectedDate: String) {
        // A non-numeric time id becomes null, and the date is stored as given. Pricing uses the
        // current isDelivery, so the slot is sent only once delivery mode is on.
        deliveryTime = selectedTime.toIntOrNull()
        deliveryDate = selectedDate
        makeGetOrderPriceCall(isDelivery)
    }
}
