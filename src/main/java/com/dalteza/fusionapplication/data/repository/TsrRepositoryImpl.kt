/*
 * Sends all three tenant-service-request calls to the single "integration" endpoint, using POST
 * through HostApi.makeRequest. The real operation is named by a "handler" entry inside the
 * parameters, so the handler argument and the handler parameter are two different values. The
 * integration string is passed through unchanged so the server can choose the backend.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.tsr.TsrFormResponse
import com.dalteza.fusionapplication.data.model.response.tsr.TsrRequestsResponse
import com.dalteza.fusionapplication.data.model.response.tsr.TsrSubmissionResponse
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import com.dalteza.fusionapplication.data.model.ErrorResponse

class TsrRepositoryImpl @Inject constructor(
    private val api: HostApi
) : TsrRepository {
    /**
     * Only INTEGRATION is used as the endpoint handler, and the other three constants are written
     * into the params map.
     */
    companion object {
        const val GET_FORM_VARIABLES = "getFormVariables"
        const val FETCH_TSRS = "fetchTsrs"
        const val INTEGRATION = "integration"
        const val SEND_TSR = "sendTsr"
    }

    override suspend fun submitTsr(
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
    ): HostApi.Result<TsrSubmissionResponse, ErrorResponse> {
        // The parameter names differ from the wire keys: userId becomes targetid, locationId
        // becomes tenant_hash, ticketing becomes remote_tenancyid, and the ticket group and type
        // become categoryid and subcategoryid. Since every argument is a String?, passing two of
        // them in the wrong order will still compile, so any change to the parameter list must be
        // matched at each call site.
        val params = mapOf(
            "handler" to SEND_TSR,
            "targetid" to userId,
            "integration" to integration,
            "tenant_hash" to locationId,
            "remote_tenancyid" to ticketing,
            "categoryid" to ticketGroupId,
            "subcategoryid" to ticketTypeId,
            "description" to userDescription,
            "job_type" to userSelectedIncrease,
            "istenantrecharge" to isCredit,
            "photo" to photo
        )

        // Define the specific Response type for this call
        val responseType = object : TypeToken<ServerResponseModel<TsrSubmissionResponse>>() {}.type

        return api.makeRequest(
            handler = INTEGRATION,
            type = responseType,
            params = params,
            method = HostApi.RequestType.POST
        )

    }

    override suspend fun getFormVariables(
        targetId: String?,
        integration: String?
    ): HostApi.Result<TsrFormResponse, ErrorResponse> {
        val postData: MutableMap<String, String?> = mutableMapOf(
            "handler" to GET_FORM_VARIABLES,
            "targetid" to targetId,
            "integration" to integration
        )
        // Unlike the document and visitor calls, the response type here is not marked nullable
        // inside ServerResponseModel.
        val responseType = object : TypeToken<ServerResponseModel<TsrFormResponse>>() {}.type
        return api.makeRequest(
            handler = INTEGRATION,
            type = responseType,
            params = postData,
            method = HostApi.RequestType.POST
        )
    }

    override suspend fun fetchTsrs(
        targetId: String?,
        integration: String?
    ): HostApi.Result<TsrRequestsResponse, ErrorResponse> {
        // Sends the same targetid and integration keys as getFormVariables, and only the inner
        // handler differs.
        val params = mapOf(
            "handler" to FETCH_TSRS,
            "targetid" to targetId,
            "integration" to integration
        )

        val responseType = object : TypeToken<ServerResponseModel<TsrRequestsResponse>>() {}.type

        return api.makeRequest(
            handler = INTEGRATION,
            type = responseType,
            params = params,
            method = HostApi.RequestType.POST
        )
    }
}
