/*
 * Request body of three strings, which Gson names integration, handler and targetid, so targetId
 * is renamed in JSON.
 */
package com.dalteza.fusionapplication.data.model.request.integration

import com.google.gson.annotations.SerializedName

data class IntegrationRequest(
        @SerializedName("integration") val integration: String,
        @SerializedName("handler") val handler: String,
        @SerializedName("targetid") val targetId: String
)
