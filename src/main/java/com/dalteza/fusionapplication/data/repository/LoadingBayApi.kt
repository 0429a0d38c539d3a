/*
 * Declares the loading-bay operations as suspend functions that return HostApi.Result, which pairs
 * a success payload with ErrorResponse. Callers therefore receive failures as returned values
 * rather than through a listener callback.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.loadingbay.BayRequestResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.BookingResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.CancellationResponse
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface LoadingBayApi {

    suspend fun getMyLoadingBayRequests(): HostApi.Result<BayRequestResponse, ErrorResponse>
    /**
     * All booking fields are non-null strings or ints, and the implementation treats a blank
     * comments value as absent.
     */
    suspend fun bookLoadingBay(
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
    ): HostApi.Result<BookingResponse, ErrorResponse>

    /**
     * Cancellation is keyed only by the request id, with no building or date.
     */
    suspend fun cancelBooking(requestID: Int): HostApi.Result<CancellationResponse, ErrorResponse>

    /**
     * getLoadingBays
     */
    suspend fun getLoadingBays(): HostApi.Result<List<LoadingBayResponse>, ErrorResponse>



}
