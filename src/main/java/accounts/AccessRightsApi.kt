/*
 * Declares the Retrofit endpoints for an account's access rights: listing them, posting a request
 * for an access right's payloads, and sending a DELETE with a body of access right ids. Each
 * method names the headers it needs through AlHeader entries, which differ from call to call. The
 * Rx return types mean Retrofit starts a call only when it is subscribed to.
 */
package accounts

import tortanix.AccessPayloadsResponse
import tortanix.AccessRightIdsRequest
import tortanix.AccessRequest
import tortanix.PayloadDescriptor
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.UUID

internal interface AccessRightsApi {

    /**
     * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody set to true is used instead.
     */
    @HTTP(method = "DELETE", path = "app/api/AccessRights/NoTourUpdateAvailable", hasBody = true)
    @Headers(
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:DEVICE_SIG",
        "AlHeader:AUTH"
    )
    /**
     * Without a Response wrapper, a non-2xx reply makes the Completable fail with an HttpException;
     * a 2xx reply, whose body is empty, completes it.
     */
    fun deleteNoTourUpdateAvailable(
        @Body isNoTourUpdateAvailableRequest: AccessRightIdsRequest
    ): Completable

    @Headers(
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:DEVICE_SIG",
        "AlHeader:AUTH"
    )
    /**
     * The Response wrapper keeps non-2xx replies from failing the Single, so callers must check
     * the status code themselves.
     */
    @POST("app/api/accounts/{accountId}/accessrights/{accessRightId}/accessPayloads")
    fun postAccessPayloads(
        @Path("accountId")
        accountId: UUID,
        @Path("accessRightId")
        accessRightId: UUID,
        @Body
        payloadRequest: AccessRequest
    ): Single<Response<AccessPayloadsResponse>>

    @GET("app/api/accounts/{accountId}/accessrights")
    @Headers(
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:AUTH"
    )
    /**
     * Needs AUTH but no DEVICE_SIG; a reply with a body decodes to an array of descriptors.
     */
    fun getAccessRights(@Path("accountId") accountId: UUID): Single<Response<Array<PayloadDescriptor>>>
}
