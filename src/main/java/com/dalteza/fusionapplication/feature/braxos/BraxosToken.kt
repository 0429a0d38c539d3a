package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

/**
 * Gson model for a token response. It holds a private refresh token, the access token the
 * interceptor reads, and an error object from "error_api"; every field is nullable.
 */
data class BraxosToken(
    @SerializedName("refreshToken")
    private var refreshToken: String?,
    @SerializedName("accessToken")
    var accessToken: String?,
    @SerializedName("error_api")
    var error: BraxosErrorApi?
)
