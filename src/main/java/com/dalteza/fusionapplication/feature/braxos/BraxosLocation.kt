/*
 * Gson model for a building, with dailyMaxCalls held as a String; of its fields, only the car
 * groups can be read from outside.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

data class BraxosLocation(
    @SerializedName("buildingId")
    private var buildingId: String,
    @SerializedName("name")
    private var name: String,
    @SerializedName("dailyMaxCalls")
    private var dailyMaxCalls: String,
    @SerializedName("carGroups")
    private var carGroups: List<BraxosCarGroup>
) {

    fun getCarGroups(): List<BraxosCarGroup> {
        return carGroups
    }
}
