/*
 * Gson body carrying the optional invite secret under "InviteSecret".
 */
package tortanix

import com.google.gson.annotations.SerializedName

data class AuthenticationRequest(@field:SerializedName("InviteSecret") private val inviteSecret: String? = null)
