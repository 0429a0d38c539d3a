package com.dalteza.fusionapplication.feature.openpath

import com.google.gson.annotations.SerializedName

/**
 * The data of the host's integration reply to "getMobileToken" (handler of the Openpath-style
 * integration): the token the device is provisioned with.
 */
data class OpenpathMobileTokenResponse(
    @SerializedName("token")
    val token: String?
)
