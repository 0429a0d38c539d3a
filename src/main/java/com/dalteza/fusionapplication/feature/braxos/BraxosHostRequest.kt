package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Body for the integration endpoint. targetid and code may be left out and default to null.
 */
data class BraxosHostRequest(
    @JsonKey("integration")
    private val integration: String,
    @JsonKey("handler")
    private val handler: String,
    @JsonKey("targetid")
    private val targetId: String? = null,
    @JsonKey("code")
    private val code: String? = null
)
