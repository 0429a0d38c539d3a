/*
 * Loads the visitor settings and sends new invitations through VisitorRepository. Each result is
 * published as a Resource in its own LiveData: Loading, then Success or Error. fetchSettings uses
 * the repository's callback API, and sendInvitation uses a coroutine in viewModelScope. The
 * fragment observes both LiveData and calls fetchSettings itself.
 */
package com.dalteza.fusionapplication.feature.vms.request

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.vms.VisitType
import com.dalteza.fusionapplication.data.model.response.vms.VisitorSettings
import com.dalteza.fusionapplication.data.repository.VisitorRepository
import com.dalteza.fusionapplication.feature.vms.request.view.VisitorDetailsView
import kotlinx.coroutines.launch

/** The visitor settings of the user's building, and the sending of a new invitation. */
class VmsRequestViewModel(
    private val resources: ResourceProvider,
    private val dateFormats: DateFormats,
    private val repository: VisitorRepository
) : ViewModel() {

    /**
     * Only fetchSettings writes this; views read it through settingsObservable.
     */
    private val settings = MutableLiveData<Resource<VisitorSettings>>()
    val settingsObservable: LiveData<Resource<VisitorSettings>> get() = settings

    /**
     * On success this holds the created visitor's id.
     */
    private val request = MutableLiveData<Resource<String>>()
    val requestObservable: LiveData<Resource<String>> get() = request

    fun fetchSettings() {
        settings.value = Resource.Loading()
        repository.getVisitorSettings(object : ResponseCallback<VisitorSettings?> {
            override fun onSuccess(response: VisitorSettings?) {
                // A successful call with no body is shown as the generic error text.
                settings.value = if (response != null) Resource.Success(response)
                else Resource.Error(Throwable(resources.getString(R.string.error)))
            }

            override fun onError(errorResponse: ErrorResponse) {
                settings.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }

    /** Dates yyyy-MM-dd and times HH:mm, as the backend takes them; [floors] are floor ids. */
    fun sendInvitation(
        visitType: VisitType,
        arrivalDate: String,
        arrivalTime: String,
        validUntilDate: String,
        validUntilTime: String,
        visitors: List<VisitorDetailsView.VisitorEntry>,
        floors: List<Int>
    ) {
        // getVisitors drops rows with a blank name, so a form with only blank names stops here,
        // with no call and no Loading state.
        if (visitors.isEmpty()) {
            request.value = Resource.Error(Throwable(resources.getString(R.string.vms_no_visitors)))
            return
        }
        request.value = Resource.Loading()
        // viewModelScope runs on the main thread, so setting value directly is allowed, and the
        // call is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // The visit type is sent as its label. A Failure becomes an Error carrying the
            // reason's message.
            request.value = when (val result = repository.createVisitor(
                visitType.label, arrivalDate, arrivalTime, validUntilDate, validUntilTime, visitors, floors
            )) {
                is HostApi.Result.Success -> Resource.Success(result.value.id)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
