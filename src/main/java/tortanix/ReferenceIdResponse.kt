package tortanix

import json.JsonKey
import java.io.Serializable
import java.util.UUID

/**
 * Id has a private setter and is null until a response fills it.
 */
internal class ReferenceIdResponse : Serializable {
    @JsonKey("id")
    var id: UUID? = null
        private set
}
