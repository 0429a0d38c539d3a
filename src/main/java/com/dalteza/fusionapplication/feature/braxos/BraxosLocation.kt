package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * dailyMaxCalls is held as a String. Only carGroups has a getter.
 */
data class BraxosLocation(
    @JsonKey("buildingId")
    private var buildingId: String,
    @JsonKey("name")
    private var name: String,
    @JsonKey("dailyMaxCalls")
    private var dailyMaxCalls: String,
    @JsonKey("carGroups")
    private var carGroups: List<BraxosCarGroup>
) {

    fun getCarGroups(): List<BraxosCarGroup> {
        return carGroups
    }
}
