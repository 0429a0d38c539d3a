package com.dalteza.fusionapplication.feature.mobileaccess

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.ErrorResponse

/** The building's door access on the host backend: a door opened from the QR code scanned at it. */
interface BuildingAccessApi {

    /** Opens the door whose QR code holds [contents]; the reply's data is the backend's note. */
    suspend fun openDoor(contents: String): HostApi.Result<Any?, ErrorResponse>
}
