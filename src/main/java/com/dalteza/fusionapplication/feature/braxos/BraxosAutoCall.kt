package com.dalteza.fusionapplication.feature.braxos

import serialization.JsonKey

/**
 * Fields map to the JSON keys named in each JsonKey annotation.
 */
data class BraxosAutoCall(
    @JsonKey("autocallId") val autocallId: String,
    @JsonKey("confirm") val confirm: Boolean,
    @JsonKey("destination") val destination: BraxosFloor
)
