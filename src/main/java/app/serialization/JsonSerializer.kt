/*
 * Singleton that turns any value, null included, into a JSON string with Jackson. It builds a new
 * ObjectMapper on every call and wraps write errors in AlTranslationComponentException.
 */
package app.serialization

import com.allegion.altranslation.utility.AlTranslationComponentException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

object JsonSerializer {
    /**
     * Convert object to its json representation
     */
    fun toJson(obj: Any?): String {
        val mapper = ObjectMapper()
        return try {
            mapper.writeValueAsString(obj)
        } catch (e: JsonProcessingException) {
            throw AlTranslationComponentException("Failed parsing JSON data", e)
        }
    }
}
