/*
 * Gson record of a phone number with its id and creation time, all kept as private strings; the
 * recordId field maps to the "id" key.
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PhoneRecord : Serializable {
    @SerializedName("phoneNumber")
    private var phoneNumber: String? = null

    @SerializedName("id")
    private var recordId: String? = null

    @SerializedName("createdTime")
    private var createdTime: String? = null
}
