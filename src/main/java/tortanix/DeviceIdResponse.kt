/*
 * Gson response giving a device id as a UUID, null when absent.
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.UUID

internal class DeviceIdResponse : Serializable {
    @SerializedName("id")
    var id: UUID? = null
        private set
}
