/*
 * Request body whose four private fields are written by Gson under the JSON keys given in each
 * annotation.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosCallRequest(
    @SerializedName("batteryLife") private val batteryLife : Int,
    @SerializedName("hmac") private val hmac : Int,
    @SerializedName("destinationFloorId") private val destinationFloorId : String,
    @SerializedName("autocallId") private val autocallId : String,
)
