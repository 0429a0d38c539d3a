/*
 * Sends a scanned string to BuildingAccessApi.openDoor and publishes the outcome to the fragment
 * as a Resource through LiveData.
 */
package com.dalteza.fusionapplication.feature.qrscanner

import javax.inject.Inject as ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.feature.mobileaccess.BuildingAccessApi
import kotlinx.coroutines.launch
import com.dalteza.fusionapplication.data.model.Resource

/**
 * Manages the data for [QrScannerFragment]
 */
class QrScannerViewModel @ViewModelInject constructor(
    private val repository: BuildingAccessApi
) : ViewModel() {

    /**
     * Mutable backing value, exposed read-only through results.
     */
    private var stateLiveData = MutableLiveData<Resource<String>>()
    val results: LiveData<Resource<String>> get() = stateLiveData

    /**
     * Sends the scanned [contents] to the repository and publishes the outcome.
     */
    fun onScanSuccess(contents: String) {
        // viewModelScope runs on the main thread and is cancelled when the view model is cleared,
        // so the request stops with it.
        viewModelScope.launch {
            // Success carries the returned value as a string; Failure wraps the reason's message
            // in a Throwable so the fragment can log it.
            stateLiveData.value = when (val r = repository.openDoor(contents)) {
                is HostApi.Result.Success -> Resource.Success(r.value.toString())
                is HostApi.Result.Failure -> Resource.Error(Throwable(r.reason.message))
            }
        }
    }

}
