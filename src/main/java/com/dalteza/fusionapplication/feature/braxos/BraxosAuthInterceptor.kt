/*
 * Adds auth headers to every request passing through this OkHttp interceptor. It reads the stored
 * token anew for each request through loadBraxosToken, so a refreshed token takes effect on the
 * next call.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.common.base.AppPreferences
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response

class BraxosAuthInterceptor(
    private val sharedPrefWrapper: AppPreferences,
    private val gson: Gson
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val current = chain.request()
        val builder = current.newBuilder()
        val token = loadBraxosToken(sharedPrefWrapper, gson)
        // With no stored token, or a null access token, the header is still added, with nothing
        // after "Bearer".
        builder.header("Authorization", "Bearer ${token?.accessToken ?: ""}")
            .header("Accept", "application/json")
        val request = builder.build()
        return chain.proceed(request)
    }
}
