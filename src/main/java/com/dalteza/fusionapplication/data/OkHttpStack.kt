/*
 * Serves as Volley's HTTP transport by running each Volley request through OkHttp.
 * `executeRequest` copies the URL and headers into an OkHttp request, and `applyMethod` sets the
 * verb and body. The call then runs synchronously, and its status, headers, length and body stream
 * are wrapped in a Volley `HttpResponse`. The OkHttp client is built lazily on the first request
 * and then reused by every later request on this stack.
 */
package com.dalteza.fusionapplication.data

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

class OkHttpStack(
    private val interceptors: List<Interceptor>?,
) : BaseHttpStack() {
    /**
     * 50-second connect, read and write timeouts, then `configure(this)`, then the interceptors.
     */
    @Suppress("MagicNumber")
    private val client by lazy {
        OkHttpClient
            .Builder()
            .apply {
                connectTimeout(50000, TimeUnit.MILLISECONDS)
                readTimeout(50000, TimeUnit.MILLISECONDS)
                writeTimeout(50000, TimeUnit.MILLISECONDS)
                configure(this)
                // Interceptors are added in list order; a null list adds none.
                interceptors?.forEach { interceptor ->
                    addInterceptor(interceptor)
                }
            }.build()
    }

    /**
     * Copies pairs by index, so repeated header names and their order survive.
     */
    private fun convertHeaders(headers: Headers): List<com.android.volley.Header> {
        val result = ArrayList<com.android.volley.Header>()
        val size = headers.size
        for (i in 0 until size) {
            val name = headers.name(i)
            val value = headers.value(i)
            result.add(com.android.volley.Header(name, value))
        }
        return result
    }

    @Throws(IOException::class, AuthFailureError::class)
    override fun executeRequest(
        request: Request<*>,
        additionalHeaders: Map<String, String>,
    ): HttpResponse {
        val okHttpRequestBuilder = okhttp3.Request.Builder()
        okHttpRequestBuilder.url(request.url)
        // Volley's request headers go first, then `additionalHeaders`. `addHeader` appends, so a
        // key present in both is sent twice.
        for ((key, value) in request.headers) {
            okHttpRequestBuilder.addHeader(key, value)
        }
        for ((key, value) in additionalHeaders) {
            okHttpRequestBuilder.addHeader(key, value)
        }
        applyMethod(okHttpRequestBuilder, request)
        val okHttpRequest = okHttpRequestBuilder.build()
        val okHttpCall = client.newCall(okHttpRequest)
        // Blocks the calling thread until the response headers arrive.
        val okHttpResponse = okHttpCall.execute()
        val statusCode = okHttpResponse.code
        val responseBody = okHttpResponse.body
        // The body stream is passed on unread, and the response is not closed here, so whoever
        // reads `corpus` consumes it.
        val corpus = responseBody?.byteStream()
        // OkHttp reports -1 for an unknown length, which passes through; a missing body gives 0.
        val contentLength = responseBody?.contentLength()?.toInt() ?: 0
        val responseHeaders = convertHeaders(okHttpResponse.headers)
        return HttpResponse(statusCode, responseHeaders, contentLength, corpus)
    }

    companion object {
        /**
         * A null body becomes zero bytes, so POST, PUT, DELETE and PATCH always carry a body with
         * the request's content type.
         */
        private fun createBody(request: Request<*>): RequestBody {
            val body = request.body ?: ByteArray(0)
            return body.toRequestBody(request.bodyContentType.toMediaType(), 0, body.size)
        }

        private fun applyMethod(
            builder: okhttp3.Request.Builder,
            request: Request<*>,
        ) {
            when (request.method) {
                // The legacy method becomes a POST only when a body exists; otherwise the builder
                // stays at its default GET.
                Request.Method.DEPRECATED_GET_OR_POST -> {
                    val body = request.body
                    if (body != null) {
                        builder.post(body.toRequestBody(request.bodyContentType.toMediaType(), 0, body.size))
                    }
                }
                Request.Method.GET -> builder.get()
                Request.Method.POST -> builder.post(createBody(request))
                Request.Method.PUT -> builder.put(createBody(request))
                Request.Method.DELETE -> builder.delete(createBody(request))
                Request.Method.HEAD -> builder.head()
                // OPTIONS and TRACE are sent without a body.
                Request.Method.OPTIONS -> builder.method("OPTIONS", null)
                Request.Method.TRACE -> builder.method("TRACE", null)
                Request.Method.PATCH -> builder.patch(createBody(request))
                else -> throw IllegalStateException("Unknown method type.")
            }
        }
    }
}
