/*
 * Turns a JSON object into a Policy by reading six fields by name, in the order the Policy
 * constructor takes them, for use as a Gson JsonDeserializer.
 */
package com.dalteza.fusionapplication.data.policy

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PolicyDeserializer: JsonDeserializer<Policy> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Policy?
    {
        // A null element yields a null Policy. If a key is missing, get returns null and reading
        // its value throws.
        val jsonObject = json?.asJsonObject ?: return null
        return Policy(
            jsonObject.get("id").asString,
            jsonObject.get("url").asString,
            jsonObject.get("mandatory").asBoolean,
            jsonObject.get("enforce").asBoolean,
            jsonObject.get("status").asString,
            jsonObject.get("title").asString,
        )
    }
}
