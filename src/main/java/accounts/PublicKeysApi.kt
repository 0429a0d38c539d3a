/*
 * Declares a Retrofit GET for public keys, returned as an unstarted Call.
 */
package accounts

import tortanix.PublicKeys
import retrofit2.Call
import retrofit2.http.GET

internal interface PublicKeysApi {

    @GET("origin/publickeys/")
    fun getPublicKeys(): Call<PublicKeys>
}
