package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Maps the "data" and "error_api" JSON keys; both fields are nullable.
 */
data class BraxosLocationsResponse(
    @JsonKey("data") val data: List<BraxosLocation>?,
    @JsonKey("error_api") val error: BraxosErrorApi?
)
