/*
 * Submits one tenant service request through the repository and publishes its progress as a
 * Resource on a LiveData the screen observes. submit() first posts Loading, then runs the
 * repository call in viewModelScope. When the call returns, the value becomes Success carrying the
 * result's message, or Error wrapping the failure reason's message. The building ID comes from the
 * injected building data model, so callers pass only the form fields.
 */
package com.dalteza.fusionapplication.feature.tsr.request

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.tsr.Category
import com.dalteza.fusionapplication.data.model.response.tsr.SubCategory
import com.dalteza.fusionapplication.data.model.response.tsr.Tenant
import kotlinx.coroutines.launch
import com.dalteza.fusionapplication.data.repository.TsrRepository

/** Sends a new tenant service request; the result carries the integration's message. */
class TsrRequestViewModel(
    val repository: TsrRepository,
    val buildingDataModel: BuildingDataModel,
    private val resources: ResourceProvider
) : ViewModel() {

    /**
     * Only submit() writes this holder, and observers read it through submissionObservable as
     * read-only LiveData.
     */
    private val submission = MutableLiveData<Resource<String>>()
    val submissionObservable: LiveData<Resource<String>> get() = submission

    /** [type] is "Request" or "Issue", the list [category] comes from; [photo] is the picture's data or null. */
    fun submit(
        integration: String,
        tenant: Tenant?,
        type: String,
        category: Category,
        subCategory: SubCategory?,
        description: String,
        chargeable: Boolean,
        photo: String?
    ) {
        // Loading is set before the launch, so the observer sees it before the coroutine runs. A
        // second submit while one is running launches another call, and whichever finishes last
        // sets the final value.
        submission.value = Resource.Loading()
        viewModelScope.launch {
            // A null tenant or sub-category sends null for its ids. Chargeable goes as a string,
            // so true sends "1" and false sends "0". The when covers both Result cases, so every
            // finished call ends in Success or Error.
            submission.value = when (val result = repository.submitTsr(
                buildingDataModel.buildingID, integration, tenant?.hash, tenant?.id, category.id,
                subCategory?.id, description, type, if (chargeable) "1" else "0", photo
            )) {
                is HostApi.Result.Success -> Resource.Success(result.msg)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
