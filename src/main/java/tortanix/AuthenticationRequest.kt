package tortanix

import json.JsonKey

/**
 * The serialized key is capitalized InviteSecret, unlike the camelCase keys elsewhere.
 */
data class AuthenticationRequest(@field:JsonKey("InviteSecret") private val inviteSecret: String? = null)
