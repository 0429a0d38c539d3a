package com.dalteza.fusionapplication.data.model.response.floorplans

import serialization.JsonKey

/**
 * The JsonKey strings match the constant names, so a renamed constant must keep its key.
 */
enum class FloorPlanType {
  @JsonKey("COMFY")
  COMFY,
  @JsonKey("DEFAULT")
  DEFAULT
}
