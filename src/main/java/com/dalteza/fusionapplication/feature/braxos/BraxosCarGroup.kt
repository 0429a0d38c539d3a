/*
 * Gson model for one car group: name, coordinates, two distances, source and destination floor
 * lists and an auto-call setting. Only the floor lists are readable from Kotlin.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosCarGroup(
    @SerializedName("name") private var name: String,
    @SerializedName("lat") private var lat: Float,
    @SerializedName("lng") private var lng: Float,
    @SerializedName("callDistance") private var callDistance: Int,
    @SerializedName("kioskDistance") private var kioskDistance: Int,
    @SerializedName("sourceFloors") var sourceFloors: List<BraxosFloor>,
    @SerializedName("destinationFloors") var destinationFloors: List<BraxosFloor>,
    @SerializedName("autoCall") private var autoCall: BraxosAutoCall
)
