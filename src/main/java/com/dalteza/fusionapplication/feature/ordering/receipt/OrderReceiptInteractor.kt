/*
 * Holds one order and an OrderRepository for the receipt presenter. It returns the order, fetches
 * a vendor or cancels an order through the repository, and passes each result to a single
 * ReceiptCallbacks listener. Results arrive only through that listener, so it must be set before a
 * request completes.
 */
package com.dalteza.fusionapplication.feature.ordering.receipt

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse
import timber.log.Timber

class OrderReceiptInteractor(private val orderHistoryModel: OrderHistoryModel, private val repository: OrderRepository): BaseInteractor() {
    /**
     * While this is null, every success or error is dropped without notice.
     */
    var listener: ReceiptCallbacks? = null

    fun getOrderHistoryModel(): OrderHistoryModel = orderHistoryModel

    fun loadVendor(vendorId: String) {
        repository.fetchVendor(vendorId, object : ResponseCallback<Vendor> {
            override fun onSuccess(data: Vendor?) {
                listener?.onVendorLoaded(data)
            }

            override fun onError(error: ErrorResponse) {
                // Only the error message is logged and forwarded; the rest of the ErrorResponse is
                // discarded.
                Timber.d(error.message)
                listener?.onError(error.message)
            }
        })
    }

    fun cancelOrder(orderId: String) {
        repository.cancelOrder(orderId, object : ResponseCallback<Any> {
            override fun onSuccess(data: Any?) {
                // The response body is ignored, and the requested orderId is passed back to
                // identify which order was cancelled.
                listener?.onOrderCancelled(orderId)
            }

            override fun onError(error: ErrorResponse) {
                listener?.onError(error.message)
            }
        })
    }

    interface ReceiptCallbacks {
        fun onError(message: String?)
        fun onOrderCancelled(orderId: String?)
        fun onVendorLoaded(vendor: Vendor?)
    }
}
