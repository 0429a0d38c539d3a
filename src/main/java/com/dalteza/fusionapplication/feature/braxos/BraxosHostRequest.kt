/*
 * Gson request body naming the integration and handler; targetid and code are optional, and Gson
 * by default leaves null fields out.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosHostRequest(
    @SerializedName("integration")
    private val integration: String,
    @SerializedName("handler")
    private val handler: String,
    @SerializedName("targetid")
    private val targetId: String? = null,
    @SerializedName("code")
    private val code: String? = null
)
