package tortanix

import json.JsonKey
import java.io.Serializable

/**
 * Either key stays null when it is missing from the parsed JSON.
 */
internal class PublicKeys : Serializable {
    @JsonKey("publicKey0")
    var publicKey0: String? = null
        private set

    @JsonKey("publicKey1")
    var publicKey1: String? = null
        private set
}
