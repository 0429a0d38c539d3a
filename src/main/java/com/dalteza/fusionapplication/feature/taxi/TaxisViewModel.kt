/*
 * Loads the taxi list through the repository's suspend call. It publishes Loading, then either
 * Success with the model built by TaxiInteractor.buildModel or Error carrying the failure's
 * message.
 */
package com.dalteza.fusionapplication.feature.taxi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.repository.TaxiRepository
import com.dalteza.fusionapplication.feature.taxi.model.TaxiViewModel
import kotlinx.coroutines.launch

/** The building's taxi ranks from the MotherApp integration, sorted by status. */
class TaxisViewModel(
    private val repository: TaxiRepository,
    private val resources: ResourceProvider,
    private val dateFormats: DateFormats
) : ViewModel() {

    private val taxis = MutableLiveData<Resource<TaxiViewModel>>()
    /**
     * Observers get the read-only type; only this class sets values.
     */
    val taxisObservable: LiveData<Resource<TaxiViewModel>> get() = taxis

    fun fetchTaxis() {
        // Set before the coroutine starts, so observers see Loading first.
        taxis.value = Resource.Loading()
        // viewModelScope cancels the fetch when the ViewModel is cleared. Each call launches its
        // own fetch.
        viewModelScope.launch {
            taxis.value = when (val result = repository.fetchTaxiList()) {
                is HostApi.Result.Success -> Resource.Success(TaxiInteractor.buildModel(result.value))
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
