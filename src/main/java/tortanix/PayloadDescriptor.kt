/*
 * Gson model describing a payload by its UUID, its type names and a string map of attributes. Each
 * field is read-only from outside and null when its key is missing.
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap
import java.util.UUID

internal class PayloadDescriptor : Serializable {
    @SerializedName("id")
    var id: UUID? = null
        private set

    @SerializedName("payloadTypes")
    var payloadTypes: Array<String>? = null
        private set

    @SerializedName("attributes")
    var attributes: HashMap<String, String>? = null
        private set
}
