package com.dalteza.fusionapplication.feature.braxos

import json.JsonKey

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
