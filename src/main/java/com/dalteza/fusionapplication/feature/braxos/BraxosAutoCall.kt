package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

/**
 * Fields map to the JSON keys named in each SerializedName annotation.
 */
data class BraxosAutoCall(
    @SerializedName("autocallId") val autocallId: String,
    @SerializedName("confirm") val confirm: Boolean,
    @SerializedName("destination") val destination: BraxosFloor
)
