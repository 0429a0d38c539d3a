/*
 * Declares a Retrofit call that posts an invite secret to create a token for that invite.
 */
package accounts

import tortanix.AuthenticationRequest
import tortanix.InviteTokenResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface InviteTokensApi {
    /**
     * The subscription key is passed as a per-call header argument rather than as an AlHeader
     * entry.
     */
    @POST("invitetoken/api/Invites/{inviteId}/tokens")
    fun createInviteToken(
        @Header("alle-subscription-key") subscriptionKey: String,
        @Path("inviteId") inviteId: String,
        @Body inviteSecret: AuthenticationRequest
    ): Single<Response<InviteTokenResponse>>
}
