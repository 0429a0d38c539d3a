/*
 * Sends one loading bay request through LoadingBayApi.bookLoadingBay and reports it as a
 * Resource<String> in bookingState. book sets Loading at once and picks a building id from the
 * bay. Then, in viewModelScope, it maps the reply: Success carries the new request's id, and
 * Failure becomes an Error holding the reason's message. Each call launches its own request, so a
 * second tap while one is running sends a second booking.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse
import com.dalteza.fusionapplication.data.repository.LoadingBayApi
import kotlinx.coroutines.launch

/** Sends a loading bay request (date yyyy-MM-dd, time HH:mm, as the backend takes them). */
class LoadingBayRequestViewModel(
    val repository: LoadingBayApi,
    private val dateFormats: DateFormats,
    private val resourceWrapper: ResourceProvider,
) : ViewModel() {

    private val bookingState = MutableLiveData<Resource<String>>()
    fun getBookingState(): LiveData<Resource<String>> = bookingState

    fun book(
        bay: LoadingBayResponse,
        floor: String,
        suite: String,
        date: String,
        company: String,
        vehicle: String,
        regNumber: String,
        time: String,
        comments: String
    ) {
        bookingState.value = Resource.Loading()
        // A bay of several buildings is booked for the first; the backend takes the bay's own.
        val buildingId = bay.buildings.firstOrNull()?.id ?: 0
        viewModelScope.launch {
            // Apart from the two ids, every field is a String passed by position, so swapping two
            // of them would still compile.
            bookingState.value = when (val result = repository.bookLoadingBay(
                bay.id, buildingId, floor, suite, date, company, vehicle, regNumber, time, comments
            )) {
                is HostApi.Result.Success -> Resource.Success(result.value.id)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
