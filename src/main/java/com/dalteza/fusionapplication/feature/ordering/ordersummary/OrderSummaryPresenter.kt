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
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.data.model.ErrorResponse

class OrderSummaryPresenter(private val orderingRepository: OrderRepository,
                            private val paymentRepository: PaymentDataSource): BaseInteractor() {

    interface OrderSummaryView {
        fun showCards(listCards: List<CardModel>)
        fun showDeliveryLocations(list: ArrayList<OrderDeliveryLocationModel>?)
        fun showPlaceOrderError(error: String)
        fun showPriceDetails(orderPriceDetails: OrderPriceDetails)
        fun showOrderPlaced(orderId: String)
        fun showOrderWarning(error: String)
        fun showOrderBlocked()
        fun showError(error: String?)
    }

    /**
     * Callbacks read view when they arrive, so results that land after the view is set to null are
     * discarded.
     */
    var view: OrderSummaryView? = null

    fun loadCards() {

        paymentRepository.getStripeCardsAsync(object: ResponseCallback<List<CardModel>> {
            override fun onSuccess(result: List<CardModel>?) {
                // A null card list is shown as empty, so the view never receives null.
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
        deliveryLocationId: String?,
        deliveryDate: String?,
        deliveryStartTime: Int?,
        deliveryEndTime: Int?,
        paymentType: PaymentType,
        orderType: Int = 0
    ) {
        // The repository takes orderType before paymentType, which is the reverse of this method's
        // parameter order.
        orderingRepository.fetchOrderPricing(
            cardId, vendorId, products, deliveryLocationId, deliveryDate,
            deliveryStartTime, deliveryEndTime, orderType, paymentType,object : ResponseCallback<OrderPriceDetails> {
                override fun onSuccess(result: OrderPriceDetails?) {
                    // A null pricing result is ignored and no view method is called.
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

    fun loadDeliveryLocations(buildingId: String) {
        orderingRepository.fetchVendorDeliveryLocations(buildingId, object: ResponseCallback<ArrayList<OrderDeliveryLocationModel>> {
            override fun onSuccess(result: ArrayList<OrderDeliveryLocationModel>?) {
                // Unlike cards, a null location list is passed straight to the view.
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
        deliveryLocationId: String?,
        deliveryDate: String?,
        deliveryStartTime: Int?,
        deliveryEndTime: Int?,
        vouchers: Map<String, String>?,
        orderType: Int,
        paymentType: PaymentType
    ) {
        orderingRepository.placeOrder(
            cardId, vendorId,
            voucherAmount, products, deliveryLocationId, deliveryDate,
            deliveryStartTime, deliveryEndTime, vouchers, orderType, paymentType, object: ResponseCallback<OrderPlaced> {
                override fun onSuccess(result: OrderPlaced?) {
                    result?.let {
                        // A null orderId returns from onSuccess itself, so the view hears nothing
                        // at all. It gets neither a confirmation nor an error.
                        view?.showOrderPlaced(it.orderId ?: return)
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    // The four generic ErrorType codes share showError. Codes 1100 and 1140 get
                    // their own view calls. Any other code is treated as a place-order failure.
                    when(errorResponse.code){
                        ErrorType.ERROR_CONNECTION.getNumVal(), ErrorType.ERROR_PARSE.getNumVal(),
                        ErrorType.ERROR_SERVER.getNumVal(), ErrorType.ERROR_VALIDATION.getNumVal() ->{
                            view?.showError(errorResponse.message)
                        }
                        1100 -> view?.showOrderBlocked()

                        // The warning is shown only when a message exists. A 1140 with a null
                        // message is silently dropped, as is a null message in the else branch.
                        1140 -> errorResponse.message?.let { view?.showOrderWarning(it) }

                        else ->{
                            errorResponse.message?.let { view?.showPlaceOrderError(it) }
                        }
                    }
                }
            }
        )
    }
}
