package tortanix

import json.JsonKey
import java.io.Serializable

/**
 * Field recordId maps to JSON key id; all three stay null if absent.
 */
class PhoneRecord : Serializable {
    @JsonKey("phoneNumber")
    private var phoneNumber: String? = null

    @JsonKey("id")
    private var recordId: String? = null

    @JsonKey("createdTime")
    private var createdTime: String? = null
}
