/*
 * Gson request body holding a phone number under "phoneNumber".
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal class PhoneNumberRequest : Serializable {
    @SerializedName("phoneNumber")
    private var phoneNumber: String? = null
}
