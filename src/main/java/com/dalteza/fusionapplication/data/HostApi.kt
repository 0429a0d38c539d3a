/*
 * Contract for typed host requests: the caller names a handler, passes the reflection Type used to
 * build T, optional params and GET or POST, and gets back Success with a value and message or
 * Failure with an ErrorResponse.
 */
package com.dalteza.fusionapplication.data

import java.lang.reflect.Type
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface HostApi {

    sealed class Result<out T, out E> {

        data class Success<out V>(val value: V, val msg: String) : Result<V, Nothing>()

        data class Failure<out R>(val reason: R) : Result<Nothing, R>()
    }

    enum class RequestType {
        GET, POST
    }

    suspend fun <T>makeRequest(
        handler: String,
        type: Type,
        params: Map<String, Any?>? = null,
        method: RequestType = RequestType.GET
    ): Result<T, ErrorResponse>
}
