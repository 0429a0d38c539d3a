/*
 * Pairs a list of Floor objects with an optional floor id read from the "default_floor" key.
 */
package com.dalteza.fusionapplication.data.model.response.settings

import app.model.Floor
import com.google.gson.annotations.SerializedName

data class FloorsResponse(
    @SerializedName("floors")
    val floors: List<Floor>,
    @SerializedName("default_floor")
    val defaultFloorId: String?,
)
