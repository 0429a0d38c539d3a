package tortanix

import json.JsonKey
import java.io.Serializable
import java.util.HashMap
import java.util.UUID

/**
 * All fields are nullable and privately set; keys absent from the JSON stay null.
 */
internal class PayloadDescriptor : Serializable {
    @JsonKey("id")
    var id: UUID? = null
        private set

    @JsonKey("payloadTypes")
    var payloadTypes: Array<String>? = null
        private set

    @JsonKey("attributes")
    var attributes: HashMap<String, String>? = null
        private set
}
