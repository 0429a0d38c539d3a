package tortanix

import com.allegion.tortanix.models.AccessPayloadsResponseData
import json.JsonKey
import java.io.Serializable
import java.util.UUID

/**
 * Setters are private, so both fields stay null unless deserialization fills them.
 */
internal class AccessPayloadsResponse : Serializable {
    @JsonKey("accessRightId")
    var accessRightId: UUID? = null
        private set

    @JsonKey("payloads")
    var payloads: Array<AccessPayloadsResponseData>? = null
        private set
}
