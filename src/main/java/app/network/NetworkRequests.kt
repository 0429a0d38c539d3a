/*
 * Builds outgoing OkHttp requests with shared headers and recovers from 401 replies.
 * newRequestBuilder copies the chain's request and sets the common headers. handleUnauthorized
 * inspects a response and may resend it once with the current bearer token or, through
 * refreshAndRetry, with a refreshed one.
 */
package app.network

import co.rallaro.common.network.OauthTokenProvider
import co.rallaro.common.network.UserAgentBuilder

import java.net.HttpURLConnection
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Shared helpers to build the [Request] objects.
 */
object NetworkRequests {

    /**
     * Starts from the chain's current request, so its URL, method, body and other headers carry
     * over; header() replaces any earlier value for the same name.
     */
    fun newRequestBuilder(
        userAgentBuilder: UserAgentBuilder,
        chain: Interceptor.Chain,
    ): Request.Builder {
            val acceptVersion = chain.request().header("Accept-Version")

            val builder = chain.request().newBuilder()
                .header("User-Agent", userAgentBuilder.build())
                .header("Accept", "application/json")

            // A caller-set Accept-Version is kept; only a missing one gets the default.
            if (acceptVersion == null) {
                builder.header("Accept-Version", "2021-01-07")
            }

            val localeLanguage = Locale.getDefault().toLanguageTag()

            // For locale fr-FR this sends "fr-FR;q=1.0, en-US;q=0.5"; for en-US the fallback is
            // left out so the tag is not listed twice.
            if (localeLanguage == "en-US") {
                builder.header("Accept-Language", String.format("%s;q=1.0", localeLanguage))
            } else {
                builder.header(
                    "Accept-Language",
                    String.format("%s;q=1.0, en-US;q=0.5", localeLanguage)
                )
            }

            return builder
    }

    fun bearerHeader(accessToken: String?): String {
        return String.format("Bearer %s", accessToken)
    }

    fun handleUnauthorized(
        userAgentBuilder: UserAgentBuilder,
        oauthTokenProvider: OauthTokenProvider,
        response: Response,
        requestAccessToken: String?,
        chain: Interceptor.Chain,
    ): Response {
        // Only a 401 is handled. Say the request went out with token A: if the provider still
        // holds A, tokens are refreshed; if it now holds B, the request is resent once with B.
        return if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val accessToken = oauthTokenProvider.getCurrentAccessToken()
            if (accessToken == null) {
                // Can't retry with a null access token.
                response
            } else if (accessToken == requestAccessToken) {
                // The request used the current token, so refresh it and retry.
                refreshAndRetry(userAgentBuilder, oauthTokenProvider, chain, response)
            } else {
                // The token changed since the request was made, so retry with the new one.
                response.body?.close()
                val newRequest = newRequestBuilder(userAgentBuilder, chain)
                    .header("Authorization", bearerHeader(accessToken))
                    .build()
                chain.proceed(newRequest)
            }
        } else {
            // The request was not Unauthorized.
            response
        }
    }

    @Synchronized
    fun refreshAndRetry(
        userAgentBuilder: UserAgentBuilder,
        oauthTokenProvider: OauthTokenProvider,
        chain: Interceptor.Chain,
        response: Response,
    ): Response {
        return if (oauthTokenProvider.refreshTokens()) {
            response.body?.close()
            chain.proceed(
                newRequestBuilder(userAgentBuilder, chain)
                    .header("Authorization", bearerHeader(oauthTokenProvider.getCurrentAccessToken()))
                    .build()
            )
        } else {
            response
        }
    }
}
