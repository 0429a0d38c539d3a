package com.dalteza.fusionapplication.data

import ds.m_2
import extensions.getToken
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    /**
     * getToken() is read on each request, so a changed token applies from the next call onward.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        return chain.proceed(
            chain.request().newBuilder()
                .h(m_2.b.g(getToken()))
                .build(),
        )
    }
}
