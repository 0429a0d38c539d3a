/*
 * Describes one floor plan by name, level, image URL and layout type; every field is nullable, so
 * absent keys stay null.
 */
package com.dalteza.fusionapplication.data.model.response.floorplans

import com.google.gson.annotations.SerializedName

data class FloorPlanResponse(
  @SerializedName("name") val name: String?,
  @SerializedName("level") val level: String?,
  @SerializedName("type") val type: FloorPlanType?,
  @SerializedName("imageurl") val imageurl: String?
)
