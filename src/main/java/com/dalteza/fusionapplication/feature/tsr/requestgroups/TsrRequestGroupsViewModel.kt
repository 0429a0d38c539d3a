/*
 * Fetches the user's tenant service requests for one building and integration and publishes them,
 * already grouped, as a Resource list. fetchTsrs posts Loading at once, then asks the repository
 * inside viewModelScope. Success maps to the response's tsrGroups, and failure maps to an Error
 * carrying the reason's message.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.tsr.TsrRequestsItem
import com.dalteza.fusionapplication.data.repository.TsrRepository
import kotlinx.coroutines.launch

/** The user's tenant service requests, in the groups the integration sorts them into (open, closed...). */
class TsrRequestGroupsViewModel(
    val repository: TsrRepository,
    val buildingDataModel: BuildingDataModel,
    private val dateFormats: DateFormats,
    private val resources: ResourceProvider
) : ViewModel() {

    /**
     * Only fetchTsrs writes this, and groupsObservable exposes it read-only.
     */
    private val groups = MutableLiveData<Resource<List<TsrRequestsItem>>>()
    val groupsObservable: LiveData<Resource<List<TsrRequestsItem>>> get() = groups

    fun fetchTsrs(integration: String) {
        groups.value = Resource.Loading()
        viewModelScope.launch {
            // The building ID comes from the shared building data model, so only the integration
            // varies from call to call.
            groups.value = when (val result = repository.fetchTsrs(buildingDataModel.buildingID, integration)) {
                is HostApi.Result.Success -> Resource.Success(result.value.tsrGroups)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
