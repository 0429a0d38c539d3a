package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Fields map to the JSON keys named in each JsonKey annotation.
 */
data class BraxosAutoCall(
    @JsonKey("autocallId") val autocallId: String,
    @JsonKey("confirm") val confirm: Boolean,
    @JsonKey("destination") val destination: BraxosFloor
)
