/*
 * Sends each request with the provider's current bearer token and passes the reply through
 * NetworkRequests.handleUnauthorized, which may retry it after a 401. With no usable token the
 * request is never sent.
 */
package app.network

import co.rallaro.common.network.OauthTokenProvider
import co.rallaro.common.network.UserAgentBuilder

import java.net.HttpURLConnection.HTTP_BAD_REQUEST

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Adds the bearer authentication tokens to requests.
 */
class TokenAuthInterceptor(
    private val userAgentBuilder: UserAgentBuilder,
    private val oauthTokenProvider: OauthTokenProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = oauthTokenProvider.getCurrentAccessToken()
        // A null or blank token returns a locally built 400 response tied to the original request,
        // so callers see an ordinary failed response instead of a network call.
        if (accessToken.isNullOrBlank()) {
            return Response.Builder()
                .code(HTTP_BAD_REQUEST)
                .protocol(Protocol.HTTP_2)
                .message("Synthetic Bad Request")
                .body("Synthetic Bad Request".toResponseBody("text/plain".toMediaTypeOrNull()))
                .request(chain.request())
                .build()
        }

        val request = buildAuthorizedRequest(chain).build()
        val response = chain.proceed(request)

        // The token read at the start is passed as the one the request used, so handleUnauthorized
        // can tell whether it has changed since.
        return NetworkRequests.handleUnauthorized(
            userAgentBuilder = userAgentBuilder,
            oauthTokenProvider = oauthTokenProvider,
            response = response,
            requestAccessToken = accessToken,
            chain = chain
        )
    }

    private fun buildAuthorizedRequest(chain: Interceptor.Chain): Request.Builder {
        return NetworkRequests.newRequestBuilder(
            userAgentBuilder = userAgentBuilder,
            chain = chain,
        ).header(
            name = "Authorization",
            value = NetworkRequests.bearerHeader(oauthTokenProvider.getCurrentAccessToken())
        )
    }
}
