/*
 * Gson request body sending the device public key as "devicePublicKey".
 */
package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal class DevicePublicKeyRequest(@field:SerializedName("devicePublicKey") private val devicePublicKey: String) :
    Serializable
