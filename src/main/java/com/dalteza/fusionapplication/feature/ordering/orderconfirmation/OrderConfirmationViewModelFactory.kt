/*
 * Creates OrderConfirmationViewModel instances with the given repository so the fragment can
 * supply its dependency.
 */
package com.dalteza.fusionapplication.feature.ordering.orderconfirmation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.data.repository.OrderRepository

class OrderConfirmationViewModelFactory(private val repository: OrderRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for supertypes such as ViewModel; any other class falls through to the
        // exception.
        if (modelClass.isAssignableFrom(OrderConfirmationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return OrderConfirmationViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
