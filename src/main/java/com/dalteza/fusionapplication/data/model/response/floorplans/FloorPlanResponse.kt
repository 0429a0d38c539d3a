package com.dalteza.fusionapplication.data.model.response.floorplans

import serialization.JsonKey

/**
 * Every field is nullable, so callers must handle any key missing from the payload.
 */
data class FloorPlanResponse(
  @JsonKey("name") val name: String?,
  @JsonKey("level") val level: String?,
  @JsonKey("type") val type: FloorPlanType?,
  @JsonKey("imageurl") val imageurl: String?
)
