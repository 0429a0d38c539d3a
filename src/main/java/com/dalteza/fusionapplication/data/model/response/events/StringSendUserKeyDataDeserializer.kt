/*
 * Parses the data field of SendUserKeyResponse into SendUserKeyData and turns any parsing
 * exception into null, so the whole response does not fail.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class StringSendUserKeyDataDeserializer :
  JsonDeserializer<SendUserKeyData?> {
  override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): SendUserKeyData? {
    return try {
      // This new Gson ignores the caller's context, so adapters registered on the outer Gson do
      // not apply here.
      Gson().fromJson(json, SendUserKeyData::class.java)
    } catch (e: Exception) {
      null
    }
  }
}
