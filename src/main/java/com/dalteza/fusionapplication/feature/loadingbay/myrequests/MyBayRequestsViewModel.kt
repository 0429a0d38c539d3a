/*
 * Holds the user's loading bay requests as one LiveData of Resource, filled from
 * LoadingBayApi.getMyLoadingBayRequests. Both fetchRequests and cancelRequest set Loading before
 * they launch a coroutine in viewModelScope, and that coroutine writes Success or Error into the
 * same listState. A successful cancellation calls fetchRequests again, so the screen sees Loading,
 * then Loading again, then the reloaded list. A failed one ends in Error.
 */
package com.dalteza.fusionapplication.feature.loadingbay.myrequests

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.loadingbay.BayRequest
import com.dalteza.fusionapplication.data.repository.LoadingBayApi
import kotlinx.coroutines.launch

/** The user's loading bay requests, and their cancellation. */
class MyBayRequestsViewModel(
    val repository: LoadingBayApi,
    private val resourceWrapper: ResourceProvider,
    private val dateFormats: DateFormats,
) : ViewModel() {

    /**
     * The screen reads this through getListState. The fetch and cancel flows both write here, so
     * an Error from either replaces the shown list.
     */
    private val listState = MutableLiveData<Resource<List<BayRequest>>>()
    fun getListState(): LiveData<Resource<List<BayRequest>>> = listState

    fun fetchRequests() {
        // Set before the launch so observers see Loading at once. On failure only the reason's
        // message is kept, wrapped in a new Throwable.
        listState.value = Resource.Loading()
        viewModelScope.launch {
            listState.value = when (val result = repository.getMyLoadingBayRequests()) {
                is HostApi.Result.Success -> Resource.Success(result.value.requests)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }

    /** Cancels [request], then reloads the list so it shows the new status. */
    fun cancelRequest(request: BayRequest) {
        listState.value = Resource.Loading()
        viewModelScope.launch {
            when (val result = repository.cancelBooking(request.id)) {
                is HostApi.Result.Success -> fetchRequests()
                is HostApi.Result.Failure -> listState.value = Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
