/*
 * Declares the Retrofit calls for a mobile device: registering its public key, fetching a
 * reference id for the linked accounts, and connecting an account to an integration with an id
 * token. Each call returns a Single of Response, so HTTP errors arrive as status codes rather than
 * as Rx errors.
 */
package accounts

import tortanix.DevicePublicKeyRequest
import tortanix.DeviceIdResponse
import tortanix.IdTokenRequest
import tortanix.RecordIdResponse
import tortanix.ReferenceIdResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.UUID

internal interface MobileDevicesApi {
    @Headers(
        "AlHeader:CONTENT_TYPE_JSON",
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:DEVICE_SIG"
    )
    /**
     * Carries DEVICE_SIG but not AUTH.
     */
    @POST("app/api/mobiledevices")
    fun registerMobileDevice(@Body request: DevicePublicKeyRequest): Single<Response<RecordIdResponse>>

    @Headers(
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:AUTH",
    )
    /**
     * This POST sends no body, and it carries AUTH without DEVICE_SIG.
     */
    @POST("app/api/accounts")
    fun getLinkedAccounts(): Single<Response<ReferenceIdResponse>>

    @Headers(
        "AlHeader:CONTENT_TYPE_JSON",
        "AlHeader:SUBSCRIPTION_KEY",
        "AlHeader:DEVICE_SIG",
        "AlHeader:AUTH"
    )
    /**
     * The only call here that sends all four header entries.
     */
    @POST("app/api/accounts/{accountId}/connectedaccounts/{integrationId}")
    fun connectAccount(
        @Path("accountId") accountId: UUID,
        @Path("integrationId") integrationId: UUID,
        @Body request: IdTokenRequest
    ): Single<Response<DeviceIdResponse>>
}
