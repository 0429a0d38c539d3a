package com.dalteza.fusionapplication.feature.braxos

import dh.JsonKey

/**
 * Maps the "data" and "error_api" JSON keys; both fields are nullable.
 */
data class BraxosLocationsResponse(
    @JsonKey("data") val data: List<LocationItem>?,
    @JsonKey("error_api") val error: BraxosErrorApi?
)
