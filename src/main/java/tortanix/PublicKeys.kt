/*
 * Gson response holding two public key strings that can be read but are set only by
 * deserialization.
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal class PublicKeys : Serializable {
    @SerializedName("publicKey0")
    var publicKey0: String? = null
        private set

    @SerializedName("publicKey1")
    var publicKey1: String? = null
        private set
}
