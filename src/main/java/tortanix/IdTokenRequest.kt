package tortanix

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The token is private; it is exposed only through the SerializedName field.
 */
internal class IdTokenRequest(@field:SerializedName("idToken") private val idToken: String) : Serializable
