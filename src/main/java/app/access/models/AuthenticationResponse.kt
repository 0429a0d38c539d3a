package app.access.models

import java.io.Serializable

/**
 * Model for the authentication response values. Basic data class.
 */
internal data class AuthenticationResponse(
    var accessToken: String = "",
    var idToken: String = "",
    var integrationId: String = ""
) : Serializable {

    override fun toString(): String {
        return "AlAuthenticationResponse(accessToken=$accessToken, idToken=$idToken, integrationId=$integrationId)"
    }
}
