package tortanix

import json.JsonKey
import java.io.Serializable

/**
 * Sends the key under devicePublicKey; the value is non-null by type.
 */
internal class DevicePublicKeyRequest(@field:JsonKey("devicePublicKey") private val devicePublicKey: String) :
    Serializable
