/*
 * Gson adapter that reads a JSON value as text and parses it to Int, giving null when parsing
 * fails: "5" yields 5, while "5.0" yields null.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class StringIntDeserializer : JsonDeserializer<Int?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int? {
        return json?.asString?.toIntOrNull()
    }
}
