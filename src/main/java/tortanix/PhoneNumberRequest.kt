package tortanix

import json.JsonKey
import java.io.Serializable

/**
 * With no constructor argument or setter, phoneNumber stays null unless set reflectively.
 */
internal class PhoneNumberRequest : Serializable {
    @JsonKey("phoneNumber")
    private var phoneNumber: String? = null
}
