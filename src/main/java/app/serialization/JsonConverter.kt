/*
 * Wraps one Jackson ObjectMapper, created along with the converter, to read JSON into a given
 * class and to write objects as JSON. Both methods rethrow Jackson failures as
 * AlTranslationComponentException with a shared message.
 */
package app.serialization

import com.allegion.altranslation.utility.AlTranslationComponentException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException

class JsonConverter {
    private val mapper = ObjectMapper()

    @Throws(AlTranslationComponentException::class)
    fun <T> fromJson(jsonBody: String, `object`: Class<T>): T = try {
        mapper.readValue(jsonBody, `object`)
    } catch (e: IOException) {
        throw AlTranslationComponentException(errorMessage, e)
    }

    @Throws(AlTranslationComponentException::class)
    fun toJson(`object`: Any): String = try {
        mapper.writeValueAsString(`object`)
    } catch (e: JsonProcessingException) {
        throw AlTranslationComponentException(errorMessage, e)
    }

    companion object {
        private var errorMessage = "Failed parsing JSON data"
    }
}
