/*
 * Gson response carrying a record's UUID under "id".
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.UUID

class RecordIdResponse : Serializable {
    @SerializedName("id")
    var id: UUID? = null
        private set
}
