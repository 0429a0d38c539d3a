/*
 * Contract for fetching QR access codes, wrapped in the HostApi result type with an ErrorResponse
 * on failure.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.mobileaccess.QrAccessCodesResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface MobileAccessDataSource {
    suspend fun getMobileAccess(refresh: Boolean): HostApi.Result<QrAccessCodesResponse, ErrorResponse>
}
