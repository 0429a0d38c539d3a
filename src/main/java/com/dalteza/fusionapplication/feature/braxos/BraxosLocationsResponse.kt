/*
 * Gson response body carrying a nullable location list and a nullable API error.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosLocationsResponse(
    @SerializedName("data") val data: List<BraxosLocation>?,
    @SerializedName("error_api") val error: BraxosErrorApi?
)
