package app.access.models

import com.allegion.accesssdk.enums.AlPayloadType
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

/**
 * One issued payload: its type and its Base64 content, ready to send to a lock.
 */
@KSerializable
class Payload(
    @JsonProperty("payloadType") val payloadType: AlPayloadType,
    @JsonProperty("payload") val payload: String
) : Serializable {
    override fun toString(): String = "AlPayload(payloadType=$payloadType)"
}
