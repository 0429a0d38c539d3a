/*
 * Implements LoadingBayApi by forwarding each call to the injected HostApi's makeRequest with a
 * handler name and a Gson type token. The two writes also pass a parameter map and POST. The two
 * reads pass neither params nor a method, so they rely on makeRequest's defaults. The class holds
 * no state beyond the api reference.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.loadingbay.BayRequestResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.BookingResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.CancellationResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class LoadingBayRepository(private val api : HostApi) : LoadingBayApi {

    private companion object {
        const val LoadingBayRequestsHandler = "getMyLoadingBayRequests"
        const val BookLoadingBayHandler = "bookLoadingBay"
        const val CancelLoadingBayHandler = "cancelLoadingBayRequest"

        ///Loading Bay
        const val LOADING_BAY_HANDLER = "getLoadingBays"
    }

    private class BayRequestTypeToken : TypeToken<ServerResponseModel<BayRequestResponse>>()
    /**
     * Gson builds an ArrayList here, and it is returned where the signature declares List. The
     * Type object has no compile-time link to that return type, so the token and the signature
     * must be changed together.
     */
    private class LoadingBayListTypeToken : TypeToken<ServerResponseModel<ArrayList<LoadingBayResponse>>>()
    private class BookingTypeToken : TypeToken<ServerResponseModel<BookingResponse>>()
    private class CancellationTypeToken : TypeToken<ServerResponseModel<CancellationResponse>>()

    override suspend fun getMyLoadingBayRequests(): HostApi.Result<BayRequestResponse, ErrorResponse> {
        return api.makeRequest(
            handler = LoadingBayRequestsHandler,
            type = BayRequestTypeToken().type
        )
    }

    override suspend fun bookLoadingBay(
        id: Int,
        buildingId: Int,
        floor: String,
        suite: String,
        date: String,
        company: String,
        vehicle: String,
        regNumber: String,
        time: String,
        comments: String
    ): HostApi.Result<BookingResponse, ErrorResponse> {
        // A mutable map is needed so the optional comments entry can be added below, and with Int
        // and String values its type is inferred as MutableMap<String, Any>.
        val params =
            mutableMapOf(
                "loading_bay_id" to id,
                "building_id" to buildingId,
                "floor" to floor,
                "suite" to suite,
                "access_date" to date,
                "delivery_company_name" to company,
                "vehicle_type" to vehicle,
                "registration_number" to regNumber,
                "start_time" to time
            )

        // Blank comments are left out rather than sent empty, so "" or "   " omits the key while "
        // late " is sent with its spaces.
        if (!comments.isBlank()) {
            params["comments"] = comments
        }

        return api.makeRequest(
            handler = BookLoadingBayHandler,
            type = BookingTypeToken().type,
            params = params,
            method = HostApi.RequestType.POST
        )
    }

    override suspend fun cancelBooking(requestID: Int): HostApi.Result<CancellationResponse, ErrorResponse> {
        // The id is sent as the sole POST parameter, under the key request_id.
        return api.makeRequest(
            handler = CancelLoadingBayHandler,
            type = CancellationTypeToken().type,
            params = mapOf("request_id" to requestID),
            method = HostApi.RequestType.POST
        )
    }

    /**
     * getLoadingBays
     */
    override suspend fun  getLoadingBays(): HostApi.Result<List<LoadingBayResponse>, ErrorResponse>{
        return api.makeRequest(
            handler = LOADING_BAY_HANDLER,
            type = LoadingBayListTypeToken().type
        )
    }


}
