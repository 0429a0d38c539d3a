/*
 * Cancels an order through the repository and reports progress as LiveData. Each call emits
 * Loading first, then Error or Success from the repository callback.
 */
package com.dalteza.fusionapplication.feature.ordering.orderconfirmation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class OrderConfirmationViewModel(private val repository: OrderRepository) : ViewModel() {
    /**
     * Read-only view of the mutable state below.
     */
    val state: LiveData<Resource<String>>
        get() = _state
    private val _state = MutableLiveData<Resource<String>>()

    fun cancelOrder(orderId: String) {
        // LiveData.setValue must run on the main thread, so the callbacks below must also arrive
        // there.
        _state.value = Resource.Loading()
        repository.cancelOrder(orderId, object : ResponseCallback<Any> {
            override fun onError(errorResponse: ErrorResponse) {
                _state.value = Resource.Error(Throwable(errorResponse.message))
            }

            override fun onSuccess(response: Any) {
                // Success carries the order id passed in, not the repository response.
                _state.value = Resource.Success(orderId)
            }
        })
    }
}
