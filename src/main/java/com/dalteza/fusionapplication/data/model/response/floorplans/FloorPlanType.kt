/*
 * Both constants deserialize from JSON strings equal to their names.
 */
package com.dalteza.fusionapplication.data.model.response.floorplans

import com.google.gson.annotations.SerializedName

enum class FloorPlanType {
  @SerializedName("COMFY")
  COMFY,
  @SerializedName("DEFAULT")
  DEFAULT
}
