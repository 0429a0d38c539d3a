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
        // Only a Kotlin null yields no policy; a JSON null or any other non-object element makes
        // asJsonObject throw.
        val jsonObject = json?.asJsonObject ?: return null
        // Every field is required: a missing key makes get return null, so the accessor throws and
        // the whole policy fails.
        return Policy(
            id = jsonObject.get("id").asString,
            url = jsonObject.get("url").asString,
            mandatory = jsonObject.get("mandatory").asBoolean,
            enforce = jsonObject.get("enforce").asBoolean,
            status = jsonObject.get("status").asString,
            title = jsonObject.get("title").asString,
        )
    }
}
