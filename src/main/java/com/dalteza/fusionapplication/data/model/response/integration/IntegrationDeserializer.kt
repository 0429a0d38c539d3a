/*
 * Converts a JSON array of integration entries into door states, keeping only entries that carry
 * the door-space object and mapping each to CanOpenDoor from its boolean flag.
 */
package com.dalteza.fusionapplication.data.model.response.integration

import app.door.CanOpenDoor
import app.door.DoorState
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class IntegrationDeserializer : JsonDeserializer<List<DoorState>> {

  companion object {}

  override fun deserialize(
    json: JsonElement?,
    type: Type?,
    context: JsonDeserializationContext?
  ): List<DoorState> {
    // A null element gives an empty list, while an element that is not an array makes asJsonArray
    // throw.
    val itemList = json?.asJsonArray ?: return emptyList()
    // Only entries carrying a "GallagherSpaces" object are turned into door states
    return itemList.mapNotNull { element ->
      if (element.asJsonObject.has("GallagherSpaces")) {
        parseGallagherSpace(element)
      } else null
    }
  }

  /**
   * For example, a nested object with the flag set to true yields CanOpenDoor(true); a missing
   * flag makes the lookup return null, so asBoolean throws.
   */
  private fun parseGallagherSpace(element: JsonElement): CanOpenDoor {
    return CanOpenDoor(element.asJsonObject.getAsJsonObject("GallagherSpaces")
        ["canOpenGallagherDoor"].asBoolean)
  }
}
