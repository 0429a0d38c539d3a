/*
 * Gson adapter that reads a JSON value as text and parses it to Float, giving null when parsing
 * fails: "12.5" yields 12.5 and "abc" yields null.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class StringFloatDeserializer : JsonDeserializer<Float?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Float? {
        return json?.asString?.toFloatOrNull()
    }
}
