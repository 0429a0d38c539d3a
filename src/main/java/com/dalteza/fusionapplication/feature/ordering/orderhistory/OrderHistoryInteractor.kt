/*
 * Adapts OrderRepository's callback API into InteractorListener calls for two operations: fetching
 * order history and cancelling an order. The presenter sets itself as the listener in its init
 * block; when the listener is null, every result is silently dropped.
 */
package com.dalteza.fusionapplication.feature.ordering.orderhistory

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse
import timber.log.Timber

class OrderHistoryInteractor(
    private val repository: OrderRepository
) : BaseInteractor() {

    interface InteractorListener {
        fun onHistoryLoaded(data: ArrayList<OrderHistoryModel>)
        fun onError(message: String?)
        fun onCancelled(orderId: String)
    }


    /**
     * Set by OrderHistoryPresenter's init; each callback below is a safe call on it.
     */
    var listener: InteractorListener? = null

    fun cancelOrder(orderId: String) {
        repository.cancelOrder(orderId, object : ResponseCallback<Any> {
            override fun onError(errorResponse: ErrorResponse) {
                listener?.onError(errorResponse.message)
            }

            override fun onSuccess(data: Any?) {
                // Forwards the orderId that was passed in, not the response body, which is
                // ignored.
                listener?.onCancelled(orderId)
            }
        })
    }

    fun fetchOrderHistory(vendorId: String?) {
        repository.fetchOrderHistory(
            vendorId,
            object : ResponseCallback<ArrayList<OrderHistoryModel>> {
                override fun onError(errorResponse: ErrorResponse) {
                    // Logged at debug level before it is forwarded.
                    Timber.d(errorResponse.message)
                    listener?.onError(errorResponse.message)
                }

                override fun onSuccess(data: ArrayList<OrderHistoryModel>?) {
                    // A null success body becomes an empty list, so the presenter shows the empty
                    // state instead of failing.
                    listener?.onHistoryLoaded(data ?: arrayListOf())
                }
            })
    }
}
