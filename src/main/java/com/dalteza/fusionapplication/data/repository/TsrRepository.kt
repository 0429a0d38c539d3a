/*
 * Declares the suspending calls for tenant service requests: submit one, load the form's options,
 * and list existing requests for a target. Each returns a result holding either the typed response
 * or an ErrorResponse.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.tsr.TsrFormResponse
import com.dalteza.fusionapplication.data.model.response.tsr.TsrRequestsResponse
import com.dalteza.fusionapplication.data.model.response.tsr.TsrSubmissionResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface TsrRepository {
    /**
     * Every argument is a nullable string, including the credit flag and the photo, so callers
     * format all values as text beforehand.
     */
    suspend fun submitTsr(
        userId: String?,
        integration: String?,
        locationId: String?,
        ticketing: String?,
        ticketGroupId: String?,
        ticketTypeId: String?,
        userDescription: String?,
        userSelectedIncrease: String?,
        isCredit: String?,
        photo: String?
    ): HostApi.Result<TsrSubmissionResponse, ErrorResponse>

    suspend fun getFormVariables(
        targetId: String?,
        integration: String?
    ): HostApi.Result<TsrFormResponse, ErrorResponse>

    suspend fun fetchTsrs(
        targetId: String?,
        integration: String?
    ): HostApi.Result<TsrRequestsResponse, ErrorResponse>
}
