/*
 * Loads loading bays from the repository and exposes them as adapter items through a LiveData
 * resource state. It also publishes whichever bay the user taps. fetchLoadingBays sets Loading,
 * then in a viewModelScope coroutine maps each response through createAdapterItem. Each item's
 * click callback writes its captured response back into selectedBay.
 */
package com.dalteza.fusionapplication.feature.loadingbay.bays

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse
import com.dalteza.fusionapplication.data.repository.LoadingBayApi
import com.dalteza.fusionapplication.feature.loadingbay.bays.model.LoadingBayAdapterItem
import kotlinx.coroutines.launch
import com.dalteza.fusionapplication.data.model.Resource

class LoadingBaysViewModel(
    val repository: LoadingBayApi,
    private val resourceWrapper: ResourceProvider,
    private val dateFormats: DateFormats,
) : ViewModel() {

    private val listState = MutableLiveData<Resource<List<LoadingBayAdapterItem>>>()
    fun getListState(): LiveData<Resource<List<LoadingBayAdapterItem>>> = listState

    private val selectedBay = MutableLiveData<LoadingBayResponse>()
    fun getSelectedBay(): LiveData<LoadingBayResponse> = selectedBay

    fun fetchLoadingBays() {
        // Loading is set synchronously before the coroutine starts, so observers see it before any
        // result arrives.
        listState.value = Resource.Loading()
        viewModelScope.launch {
            when (val result = repository.getLoadingBays()) {
                is HostApi.Result.Success -> {
                    // Items keep the order the repository returned; nothing here reorders them.
                    val sorted = result
                        .value
                        .map { createAdapterItem(it) }
                    listState.value = Resource.Success(sorted)
                }
                is HostApi.Result.Failure -> {
                    // Only the failure reason's message is kept, wrapped in a new Throwable, so
                    // the original exception type and stack trace do not reach observers.
                    listState.value = Resource.Error(Throwable(result.reason.message))
                }
            }
        }
    }

    private fun createAdapterItem(response: LoadingBayResponse): LoadingBayAdapterItem {
        return LoadingBayAdapterItem(
            id = response.id,
            name = response.name,
            buildingInfo = response.address,
            isAvailable = response.isAvailable && response.withinOpeningHours,
            imageUrl = response.image,
            openingHoursDescription = response.determineOpeningHoursText(resourceWrapper, dateFormats),
            onClick = {
                selectedBay.value = response
            }
        )
    }
}
