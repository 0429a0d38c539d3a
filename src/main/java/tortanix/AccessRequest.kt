package tortanix

import com.allegion.tortanix.models.AccessPayloadsRequestData
import com.fasterxml.jackson.annotation.JsonProperty
import json.JsonKey
import java.io.Serializable

/**
 * JsonProperty names constructor parameters for Jackson, JsonKey names the fields; keep both keys
 * identical.
 */
internal open class AccessRequest(
    @param:JsonProperty("accessToken") @field:JsonKey(
        "accessToken"
    ) val accessToken: String,
    @param:JsonProperty(
        "payloadRequests"
    ) @field:JsonKey("payloadRequests")
    val payloadRequests: Array<AccessPayloadsRequestData?>
) : Serializable
