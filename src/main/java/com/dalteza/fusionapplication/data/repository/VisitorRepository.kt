/*
 * Declares the visitor-management operations. Creating a visit and cancelling an invite suspend
 * and return a result, while settings and invitations are delivered through ResponseCallback
 * listeners.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.vms.InvitationsResponse
import com.dalteza.fusionapplication.data.model.response.vms.RequestSuccessResponse
import com.dalteza.fusionapplication.data.model.response.vms.VisitorSettings
import com.dalteza.fusionapplication.feature.vms.request.view.VisitorDetailsView
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface VisitorRepository {
    /**
     * The dates and times are passed as strings, and each floor is an integer id.
     */
    suspend fun createVisitor(
        visitType: String?,
        arrivalDate: String?,
        arrivalTime: String?,
        entryValidUntilDate: String?,
        entryValidUntilTime: String?,
        visitors: List<VisitorDetailsView.VisitorEntry>,
        floors: List<Int>
    ): HostApi.Result<RequestSuccessResponse, ErrorResponse>

    /**
     * Returns right away, and the result comes later through the listener.
     */
    fun getVisitorSettings(listener: ResponseCallback<VisitorSettings?>)

    fun getInvitations(listener: ResponseCallback<InvitationsResponse?>)

    suspend fun cancelInvite(id: Int): HostApi.Result<RequestSuccessResponse, ErrorResponse>
}
