package tortanix

import json.JsonKey
import java.io.Serializable
import java.util.UUID

/**
 * Public, unlike the internal id responses; id is null when omitted.
 */
class RecordIdResponse : Serializable {
    @JsonKey("id")
    var id: UUID? = null
        private set
}
