package com.dalteza.fusionapplication.feature.braxos

import json.JsonKey

/**
 * tokens is read from the JSON key "user" and defaults to null.
 */
data class BraxosHostValidateCodeResponse(
    @JsonKey("user")
    var tokens: BraxosToken? = null
)
