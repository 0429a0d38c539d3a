package tortanix

import json.JsonKey
import java.io.Serializable
import java.util.UUID

/**
 * Id stays null if the response omits it, so check it before use.
 */
internal class DeviceIdResponse : Serializable {
    @JsonKey("id")
    var id: UUID? = null
        private set
}
