/*
 * Passes each request on with the shared User-Agent, Accept, Accept-Version and Accept-Language
 * headers that NetworkRequests sets, and adds no Authorization header.
 */
package app.network

import co.rallaro.common.network.UserAgentBuilder

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the User-Agent header to requests.
 */
class UserAgentInterceptor(private val userAgentBuilder: UserAgentBuilder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = NetworkRequests.newRequestBuilder(
            userAgentBuilder = userAgentBuilder,
            chain = chain,
        ).build()
        return chain.proceed(request)
    }
}
