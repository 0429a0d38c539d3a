/*
 * Turns a scanned service into screen-ready details and carries out the checkout or return that
 * follows. showConfirmation builds a ServiceRequestDetails synchronously and posts Loading, then
 * Success, to the state stream. submitCheckout posts Loading, sends a put request, then fetches
 * the service again with the id the put returned. A completed result goes to the complete stream,
 * and a failure in either call goes to the state stream as an Error. The fragment only ever sees
 * read-only LiveData views of the two streams.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.request.qrscan.GetScanServiceRequest
import com.dalteza.fusionapplication.data.model.request.qrscan.PutServiceRequest
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.qrscan.PutServiceResponse
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse
import com.dalteza.fusionapplication.data.repository.ConciergeRepository
import com.dalteza.fusionapplication.feature.scanservice.ServiceState
import com.dalteza.fusionapplication.feature.scanservice.complete.ScanCompleteModel
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model.ScanConfirmationModel
import com.dalteza.fusionapplication.utility.DateTimeUtil
import java.util.Locale
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource
import app.servicerequest.ServiceRequest
import app.servicerequest.ServiceRequestDetails

/**
 * The repository performs the network calls, dateFormats supplies the display date pattern and
 * resourceProvider supplies the localized strings.
 */
class ScanConfirmationViewModel(
    private val repository: ConciergeRepository,
    private val dateFormats: DateFormats,
    private val resourceProvider: ResourceProvider,
) : ViewModel() {
    /**
     * Carries both the confirmation display states and checkout failures; submitCheckout posts
     * only Loading and Error here, never Success.
     */
    private var stateLiveData = MutableLiveData<Resource<ServiceRequestDetails>>()
    /**
     * Receives a value only after both checkout calls succeed with non-null bodies.
     */
    private var completeLiveData = MutableLiveData<ScanCompleteModel>()
    fun submitCheckout(scanServiceResponse: ScanServiceResponse, hash: String, password: String) {
        stateLiveData.value = Resource.Loading()
        // Hash and password go into the put request, and the follow-up get reads them back from
        // it.
        val putServiceRequest = PutServiceRequest(
            scanServiceResponse.id,
            hash,
            password
        )


        // The get is nested in the put's success callback, so it starts only after the put has
        // returned its serviceRequestId, and only a non-null put response leads on to it.
        repository.putScanService(putServiceRequest, object : ResponseCallback<PutServiceResponse> {
            override fun onSuccess(response: PutServiceResponse?) {
                if (response != null) {
                    val getScanServiceRequest = GetScanServiceRequest(
                        response.serviceRequestId,
                        putServiceRequest.hash,
                        putServiceRequest.password
                    )
                    repository.getScanService(
                        getScanServiceRequest,
                        object : ResponseCallback<ScanServiceResponse> {
                            override fun onSuccess(scanResponse: ScanServiceResponse?) {
                                if (scanResponse != null) {
                                    // Name, customer, company and avatar come from the originally
                                    // scanned response, while state, pickedAt and completedAt come
                                    // from the fresh get and the id comes from the put.
                                    val vm = ScanCompleteModel(
                                        scanServiceResponse.service.name,
                                        scanServiceResponse.serviceData.customerName,
                                        scanServiceResponse.serviceData.customerCompany,
                                        ServiceState.getState(scanResponse.currentState),
                                        scanServiceResponse.avatar,
                                        response.serviceRequestId,
                                        scanResponse.pickedAt,
                                        scanResponse.completedAt
                                    )
                                    completeLiveData.value = vm
                                }
                            }

                            // A failed get reports through the same state stream as a failed put,
                            // and only the error message is kept, wrapped in a Throwable.
                            override fun onError(errorResponse: ErrorResponse) {
                                val throwable = Throwable(errorResponse.message)
                                stateLiveData.value = Resource.Error(throwable)
                            }
                        })
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                val throwable = Throwable(errorResponse.message)
                stateLiveData.value = Resource.Error(throwable)
            }
        })
    }

    fun getCompleteLiveData(): LiveData<ScanCompleteModel> = completeLiveData

    fun getStateLiveData(): LiveData<Resource<ServiceRequestDetails>> = stateLiveData

    /**
     * Loading is replaced by Success within the same call, so an observer that becomes active
     * afterwards sees only Success.
     */
    fun showConfirmation(scanConfirmationModel: ScanConfirmationModel) {
        stateLiveData.value = Resource.Loading()

        // A NEW state selects the checkout title and checkout button text, and every other state
        // selects the return variants. pickupAt is parsed as yyyy-MM-dd HH:mm:ss in the US locale
        // and rewritten in the pattern derived from dateFormats for the device locale. Each
        // checked-out service goes through toDisplayModel with the same formats and strings.
        val data = ServiceRequestDetails(
            scanConfirmationModel.serviceName,
            scanConfirmationModel.customerName,
            scanConfirmationModel.customerCompany,
            if(scanConfirmationModel.currentStatus == ServiceState.NEW)
                resourceProvider.getString(R.string.checkout_status_title)
            else resourceProvider.getString(R.string.return_status_title),
            ServiceRequest(
                scanConfirmationModel.serviceId,
                resourceProvider.getString(R.string.status_request),
                DateTimeUtil.convertBetweenDateFormat(
                    scanConfirmationModel.pickupAt,
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US,
                    DateTimeUtil.getDateFormatPattern(dateFormats),
                    Locale.getDefault()
                )
            ),
            scanConfirmationModel.customFields,
            scanConfirmationModel.checkedOutServices.map { model ->
                model.toDisplayModel(dateFormats, resourceProvider)
            },
            actionText = if(scanConfirmationModel.currentStatus == ServiceState.NEW)
                resourceProvider.getString(R.string.checkout_btn)
            else resourceProvider.getString(R.string.return_btn)
        )

        // These details are what the fragment's handleData renders, including the history list
        // built from checkedOutServices.
        stateLiveData.value = Resource.Success(data)
    }
}
