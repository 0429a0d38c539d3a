package com.dalteza.fusionapplication.data

import app.format.ContextUtils
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    /**
     * The headers are read on each request, so a changed token applies from the next call onward.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        return chain.proceed(
            chain.request().newBuilder()
                .headers(ContextUtils.defaultHeaders().toHeaders())
                .build(),
        )
    }
}
