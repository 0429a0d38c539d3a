package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * tokens is read from the JSON key "user" and defaults to null.
 */
data class BraxosHostValidateCodeResponse(
    @JsonKey("user")
    var tokens: BraxosToken? = null
)
