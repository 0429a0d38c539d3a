/*
 * Turns one checked-out service record into a ServiceRequest for display. The request gets the id
 * as a string, a status label chosen from the state, and a start time reformatted for the given
 * date formats. The start time is read as "yyyy-MM-dd HH:mm:ss" in the US locale and written out
 * in the device's default locale.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.feature.scanservice.ServiceState
import com.dalteza.fusionapplication.utility.DateTimeUtil
import app.servicerequest.ServiceRequest
import java.io.Serializable
import java.util.Locale

class CheckedOutService(
    private val id: Int,
    private val serviceName: String,
    private val scannerName: String,
    private val startTime: String,
    private val status: ServiceState,
    private val serviceMode: ScanConfirmationModel.ServiceMode
) : Serializable {

    fun toDisplayModel(dateFormats: DateFormats, resourceProvider: ResourceProvider) : ServiceRequest {
        // This when has no else branch, so NEW, IN_PROGRESS and COMPLETE are every ServiceState
        // value. IN_PROGRESS and COMPLETE share the checked-out label.
        val statusText = when(status){
            ServiceState.NEW -> resourceProvider.getString(R.string.status_request)
            ServiceState.IN_PROGRESS,
            ServiceState.COMPLETE -> resourceProvider.getString(R.string.status_checked_out)
        }
        val formattedStartTime =
            DateTimeUtil.formatDate(
                startTime, "yyyy-MM-dd HH:mm:ss", Locale.US,
                DateTimeUtil.getDateTimePattern(dateFormats), Locale.getDefault()
            )
        return ServiceRequest(id.toString(), statusText, formattedStartTime)
    }
}
