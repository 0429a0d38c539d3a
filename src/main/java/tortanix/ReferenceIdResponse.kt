/*
 * Gson response carrying a reference UUID under "id", null if absent.
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.UUID

internal class ReferenceIdResponse : Serializable {
    @SerializedName("id")
    var id: UUID? = null
        private set
}
