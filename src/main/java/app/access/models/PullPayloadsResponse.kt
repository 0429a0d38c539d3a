/*
 * Holds the payload array from a pull-payloads response, and can be serialized by Java, by Jackson
 * (through the payloads JSON field) and by kotlinx.serialization.
 */
package app.access.models

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import kotlinx.serialization.Serializable as KSerializable

/**
 * Model for the PullPayloads response object. Basic data class.
 */
@KSerializable
internal class PullPayloadsResponse(@JsonProperty("payloads") val payloads: Array<Payload>) : Serializable {

    /**
     * Arrays compare by identity, so equality, hashing and toString use the content functions; two
     * responses with equal payloads in the same order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PullPayloadsResponse

        if (!payloads.contentEquals(other.payloads)) return false

        return true
    }

    override fun hashCode(): Int {
        return payloads.contentHashCode()
    }

    override fun toString(): String {
        return "AlPullPayloadsResponse(payloads=${payloads.contentToString()})"
    }
}
