/*
 * Fetches a TSR form for the current building through the repository and publishes the outcome as
 * loading, success or error states.
 */
package com.dalteza.fusionapplication.feature.tsr.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.response.tsr.TsrFormResponse
import com.dalteza.fusionapplication.data.repository.TsrRepository
import kotlinx.coroutines.launch
import com.dalteza.fusionapplication.data.model.Resource

class TsrLandingViewModel(
    val repository: TsrRepository,
    val buildingDataModel: BuildingDataModel
) : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private var tsrForm = MutableLiveData<Resource<TsrFormResponse>>()
    val tsrFormObservable: LiveData<Resource<TsrFormResponse>> get() = tsrForm

    fun fetchTsrForm(integration: String) {
        // Loading is set before the coroutine starts, so observers see it right away.
        tsrForm.value = Resource.Loading()
        viewModelScope.launch {
            // A failure keeps only its reason's message, wrapped in a new Throwable.
            tsrForm.value = when (val response = repository.getFormVariables(buildingDataModel.buildingID, integration)) {
                is HostApi.Result.Success ->
                    Resource.Success(response.value)
                is HostApi.Result.Failure ->
                    Resource.Error(Throwable(response.reason.message))
            }
        }
    }
}
