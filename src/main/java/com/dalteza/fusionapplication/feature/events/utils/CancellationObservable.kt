/*
 * Holds a cancellation response in a LiveData so observers receive whatever setResponse last
 * assigned.
 */
package com.dalteza.fusionapplication.feature.events.utils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse

class CancellationObservable : ViewModel() {
    val responseData = MutableLiveData<EventCancellationResponse>()

    fun setResponse(response: EventCancellationResponse?) {
        // Assigning value goes through LiveData.setValue, so this must be called on the main
        // thread.
        responseData.value = response
    }
}
