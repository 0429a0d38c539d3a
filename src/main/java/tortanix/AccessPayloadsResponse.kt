/*
 * Gson response holding an access right id and its payloads; setters are private, so fields are
 * filled only by deserialization and stay null when keys are missing.
 */
package tortanix

import com.allegion.tortanix.models.AccessPayloadsResponseData
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.UUID

internal class AccessPayloadsResponse : Serializable {
    @SerializedName("accessRightId")
    var accessRightId: UUID? = null
        private set

    @SerializedName("payloads")
    var payloads: Array<AccessPayloadsResponseData>? = null
        private set
}
