/*
 * Turns the repository's concierge requests into list row items, published as a Resource through
 * LiveData, and passes row taps on through two more LiveData streams. loadRequests is the entry
 * point: it asks ConciergeRepository for the requests, and its callback either maps each
 * ConciergeRequest through buildItem or posts an error. Each item's click lambdas capture their
 * own request, so a later tap writes that request, or its qrcode, into selectedRequest or
 * statusText for the observing screen.
 */
package com.dalteza.fusionapplication.feature.concierge.myrequests

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeRequest
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeRequestsResponse
import com.dalteza.fusionapplication.data.repository.ConciergeRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource


class ConciergeRequestsViewModel(
    private val repository: ConciergeRepository,
    private val resources: ResourceProvider,
    private val dateFormats: DateFormats
) : ViewModel() {

    /**
     * The MutableLiveData fields stay private, and the getters below hand out read-only LiveData
     * views of them.
     */
    private val requests = MutableLiveData<Resource<List<RequestItem>>>()
    private val statusText = MutableLiveData<String>()
    private val selectedRequest = MutableLiveData<ConciergeRequest>()

    /**
     * showViewQrBtn is true only when the service type equals "loan", the same test the details
     * screen uses for its QR button.
     */
    private fun buildItem(request: ConciergeRequest) = RequestItem(
        id = request.id.toString(),
        title = request.service.title,
        imageUrl = request.service.imageUrl,
        currentState = request.currentStateLabel,
        stateColour = request.getStateColour(resources),
        requestedOn = request.formatRequestedOn(resources, dateFormats),
        reference = request.formatReferenceNumber(resources),
        showViewQrBtn = request.service.type == "loan",
        onItemClick = {
            selectedRequest.value = request
        },
        onStatusClick = {
            statusText.value = request.qrcode
        }
    )

    /**
     * A refresh posts no Loading state, so observers keep the current list until the callback
     * replaces it with Success or Error.
     */
    fun loadRequests(isRefresh: Boolean = false) {
        if (!isRefresh) requests.value = Resource.Loading()
        repository.getMyConciergeRequests(object : ResponseCallback<ConciergeRequestsResponse> {
            override fun onError(errorResponse: ErrorResponse) {
                requests.value = Resource.Error(Throwable(errorResponse.message))
            }

            // A null or empty result becomes an Error with no arguments, so a user with zero
            // requests sees the error state rather than an empty list.
            override fun onSuccess(result: ConciergeRequestsResponse?) {
                requests.value =
                    if (result == null || result.requests.isEmpty()) Resource.Error()
                    else Resource.Success(result.requests.map { buildItem(it) })
            }
        })
    }

    fun getRequests(): LiveData<Resource<List<RequestItem>>> = requests
    fun getStatusText(): LiveData<String> = statusText
    fun getSelectedRequest(): LiveData<ConciergeRequest> = selectedRequest
}
