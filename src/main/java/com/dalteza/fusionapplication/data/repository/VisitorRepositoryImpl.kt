/*
 * Carries out the visitor operations in two ways: the suspending calls go through the injected
 * HostApi, while the callback calls use the inherited ApiRequest.buildRequestUrl and a new
 * ApiRequestClient for each call. Because of this the class both receives HostApi through
 * injection and extends ApiRequest. All four operations are picked out by the handler names in the
 * companion object.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.vms.InvitationsResponse
import com.dalteza.fusionapplication.data.model.response.vms.RequestSuccessResponse
import com.dalteza.fusionapplication.data.model.response.vms.VisitorSettings
import com.dalteza.fusionapplication.feature.vms.request.view.VisitorDetailsView
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import com.dalteza.fusionapplication.data.model.ErrorResponse

class VisitorRepositoryImpl @Inject constructor(
    private val api: HostApi
) : ApiRequest(), VisitorRepository {
    companion object {
        const val ACX_CREATE_VISITOR = "acxCreateVisitor"
        const val ACX_GET_VISITOR_SETTINGS = "acxGetVisitorSettings"
        const val ACX_GET_INVITES = "acxGetInvites"
        const val ACX_CANCEL_INVITE = "acxCancelInvite"
    }

    override suspend fun createVisitor(
        visitType: String?,
        arrivalDate: String?,
        arrivalTime: String?,
        entryValidUntilDate: String?,
        entryValidUntilTime: String?,
        visitors: List<VisitorDetailsView.VisitorEntry>,
        floors: List<Int>
    ): HostApi.Result<RequestSuccessResponse, ErrorResponse> {

        // Each VisitorEntry becomes a map with three keys, and any other fields are dropped. Two
        // entered visitors therefore give a list of two maps, each with name, email and
        // company_name.
        val visitorMapList = visitors.map { visitor ->
            mapOf(
                "name" to visitor.name,
                "email" to visitor.email,
                "company_name" to visitor.companyName
            )
        }

        // Construct the top-level request body
        val postData = mapOf(
            "visit_type" to visitType,
            "arrival_date" to arrivalDate,
            "arrival_time" to arrivalTime,
            "entry_valid_until_date" to entryValidUntilDate,
            "entry_valid_until_time" to entryValidUntilTime,
            "floors" to floors,
            "visitors" to visitorMapList // Nested list of maps
        )

        // The response type must match the RequestSuccessResponse type argument of the return
        // type, or decoding produces the wrong model.
        val type = object : TypeToken<ServerResponseModel<RequestSuccessResponse>>() {}.type

        return api.makeRequest(
            handler = ACX_CREATE_VISITOR,
            type = type,
            params = postData,
            method = HostApi.RequestType.POST
        )
    }

    override fun getVisitorSettings(listener: ResponseCallback<VisitorSettings?>) {
        val type = object : TypeToken<ServerResponseModel<VisitorSettings?>?>() {}.type
        val urlString =("" + buildRequestUrl(
            null,
            ACX_GET_VISITOR_SETTINGS,
            listener,
        ))

        // A GET client is used here, unlike the POST through HostApi in createVisitor and
        // cancelInvite.
        val client = ApiRequestClient().configure(0, urlString)
        client.get(ACX_GET_VISITOR_SETTINGS, type, listener)
    }

    override fun getInvitations(listener: ResponseCallback<InvitationsResponse?>) {
        val type = object : TypeToken<ServerResponseModel<InvitationsResponse?>?>() {}.type
        // Uses the same URL building as getVisitorSettings, but with the invites handler.
        val urlString = ("" + buildRequestUrl(null, ACX_GET_INVITES, listener))

        val client = ApiRequestClient().configure(0, urlString)
        client.get(ACX_GET_INVITES, type, listener)
    }

    override suspend fun cancelInvite(id: Int): HostApi.Result<RequestSuccessResponse, ErrorResponse> {
        val type = object : TypeToken<ServerResponseModel<RequestSuccessResponse?>?>() {}.type

        // The id is sent as an Int, not a string, because the map value type is inferred from the
        // argument.
        val postData = mapOf("id" to id)

        return api.makeRequest(
            handler = ACX_CANCEL_INVITE,
            type = type,
            params = postData,
            method = HostApi.RequestType.POST
        )
    }

}
