/*
 * Runs a two-step event check-in. submitEvent validates the date and code and fetches the event;
 * sendUserKey then posts a scanned user key for that event. Observers see the event name through
 * one LiveData and a Resource of AfterScanModel through the other. sendUserKey depends on event
 * having been set by a successful submitEvent, or the lateinit access throws. Callbacks assign
 * .value, which LiveData allows only on the main thread.
 */
package com.dalteza.fusionapplication.feature.scanservice.event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.response.events.EventAttemptResponse
import com.dalteza.fusionapplication.data.model.response.events.SendUserKeyResponse
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class EventScanViewModel(
    private val repository: EventRepository,
    val resources: ResourceWrapper,
    val buildingData: BuildingDataModel
) : ViewModel() {

    /**
     * These private mutable holders are exposed read-only through the getters below, so only this
     * view model writes them.
     */
    private var eventName = MutableLiveData<String>()
    private var scanResult = MutableLiveData<Resource<AfterScanModel>>()
    /**
     * Set only from a non-null submitEvent response. sendUserKey reads it and attaches it to every
     * result and error it posts.
     */
    lateinit var event: EventAttemptResponse

    val eventNameLiveData: LiveData<String>
        get() = eventName

    val scanResultLiveData: LiveData<Resource<AfterScanModel>>
        get() = scanResult

    fun submitEvent(date: String, code: String) {
        // The checks stop at the first failure, so a blank date wins over a bad code. The code
        // must be exactly 10 characters: a 9-character code gives the limit error.
        when {
            date.isBlank() -> scanResult.value =
                    Resource.Error(Throwable(resources.getString(R.string.toast_event_date)))
            code.isBlank() -> scanResult.value =
                    Resource.Error(Throwable(resources.getString(R.string.toast_event_code)))
            code.length != 10 -> scanResult.value =
                    Resource.Error(Throwable(resources.getString(R.string.toast_event_code_limit)))

            else -> {
                // A successful reply updates only eventName and leaves scanResult at Loading. Only
                // a null reply or an error replaces it.
                scanResult.value = Resource.Loading()

                repository.requestEventAttempt(date,
                        code,
                        buildingData.buildingID,
                        object : ResponseCallback<EventAttemptResponse> {
                            override fun onSuccess(response: EventAttemptResponse?) {
                                if (response != null) {
                                    // event is stored before eventName changes, so an observer
                                    // that reacts to the name can already call sendUserKey.
                                    event = response
                                    eventName.value = response.eventName
                                } else scanResult.value = Resource.Error(
                                        Throwable(resources.getString(R.string.toast_no_event))
                                )
                            }

                            override fun onError(errorResponse: ErrorResponse) {
                                scanResult.value = Resource.Error(Throwable(errorResponse.errorMessage))
                            }
                        })
            }
        }
    }

    fun sendUserKey(userKey: String) {
        // Loading is posted first so observers can show progress while the key request is in
        // flight.
        scanResult.value = Resource.Loading()

        repository.sendUserKey(userKey,
            buildingData.buildingID,
            event.eventtimeid,
            event.eventid,
            event.tenantid,
            event.date, object : ResponseCallback<SendUserKeyResponse> {
                override fun onSuccess(response: SendUserKeyResponse?) {
                    if (response != null) {

                        // Both string fields must match. For example, status "success" with
                        // scanSuccessful "0" goes to the error branch with the server's msg.
                        if (response.status == "success"
                                && response.scanSuccessful == "1")
                        // If userKeyData is null, the model still builds, with a null name,
                        // company, image and list.
                        scanResult.value = Resource.Success(AfterScanModel(
                                response.userKeyData?.fullName,
                                response.userKeyData?.company,
                                response.userKeyData?.imageUrl,
                                event,
                                response.userKeyData?.customFieldList))
                        else scanResult.value = Resource.Error(SendUserKeyError(response.msg, event))

                    } else scanResult.value = Resource.Error(SendUserKeyError(
                            resources.getString(R.string.error), event))
                }

                // Transport or server failures are wrapped the same way as rejected scans, so the
                // event stays attached.
                override fun onError(errorResponse: ErrorResponse) {
                    scanResult.value = Resource.Error(SendUserKeyError(errorResponse.errorMessage, event))
                }
            })
    }
}
