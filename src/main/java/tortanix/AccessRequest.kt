package tortanix

import com.allegion.tortanix.models.AccessPayloadsRequestData
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JsonProperty names constructor parameters for Jackson, SerializedName names the fields; keep both keys
 * identical.
 */
internal open class AccessRequest(
    @param:JsonProperty("accessToken") @field:SerializedName(
        "accessToken"
    ) val accessToken: String,
    @param:JsonProperty(
        "payloadRequests"
    ) @field:SerializedName("payloadRequests")
    val payloadRequests: Array<AccessPayloadsRequestData?>
) : Serializable
