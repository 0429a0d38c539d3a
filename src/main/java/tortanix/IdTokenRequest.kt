package tortanix

import json.JsonKey
import java.io.Serializable

/**
 * The token is private; it is exposed only through the JsonKey field.
 */
internal class IdTokenRequest(@field:JsonKey("idToken") private val idToken: String) : Serializable
