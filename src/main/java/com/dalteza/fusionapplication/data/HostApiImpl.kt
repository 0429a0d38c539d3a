/*
 * Sends one HTTP call through a Retrofit `RawApi` proxy and turns its JSON reply into a
 * `HostApi.Result`. For GET, the payload map travels as a single JSON query string. For POST, it
 * is sent as a JSON object body. The reply body is parsed into a `ServerResponseModel<T>` using
 * the caller's `argObjectType`, and its status fields decide between Success and Failure. Any
 * exception except coroutine cancellation becomes an `ERROR_PARSE` failure.
 */
package com.dalteza.fusionapplication.data

import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.repository.RawApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.format.isNotBlankText
import com.dalteza.fusionapplication.data.model.ErrorResponse
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type
import kotlin.coroutines.cancellation.CancellationException

class HostApiImpl(
    private val gson: Gson,
    private val retrofit: Retrofit,
) : HostApi {
    /**
     * A null payload becomes an empty map, so POST always sends a JSON object, at minimum `{}`.
     * `asJsonObject` succeeds because Gson serializes a map as an object.
     */
    private fun toJsonObject(payload: Map<String, Any?>?): JsonObject {
        val finalPayload = payload ?: mapOf<String, String?>()
        return gson.toJsonTree(finalPayload).asJsonObject
    }

    override suspend fun <T> makeRequest(
        endPoint: String,
        argObjectType: Type,
        payload: Map<String, Any?>?,
        requestType: HostApi.RequestType,
    ): HostApi.Result<T, ErrorResponse> {
        return try {
            // Records the endpoint before the call, so a later crash report shows which call was
            // in flight.
            FirebaseCrashlytics.getInstance().log("api call: $endPoint")
            // A new `RawApi` proxy is created on every request.
            val rawApi = retrofit.create(RawApi::class.java)
            val response: Response<JsonElement> =
                when (requestType) {
                    HostApi.RequestType.GET -> {
                        // An empty payload is sent as no query parameters at all
                        val queryParams =
                            payload
                                ?.takeIf { it.isNotEmpty() }
                                ?.let { gson.toJson(it) }
                        rawApi.getAction(endPoint, queryParams)
                    }

                    HostApi.RequestType.POST -> {
                        val body = toJsonObject(payload)
                        rawApi.postAction(endPoint, body)
                    }
                }
            // `body()` is null for an unsuccessful HTTP response, which yields a parse-type
            // failure. A non-object JSON body, such as an array, fails this cast and ends in the
            // generic catch.
            val jsonBodyResponse = response.body() as JsonObject?
            if (jsonBodyResponse == null) {
                HostApi.Result.Failure(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value,
                    ),
                )
            } else {
                // The cast is unchecked, so `argObjectType` must describe `ServerResponseModel<T>`
                // for `data` to have the expected type.
                val serverResponse =
                    gson.fromJson(jsonBodyResponse.toString(), argObjectType) as ServerResponseModel<T>
                // Branch order matters. An error status with a positive code and a message keeps
                // the server code. An error status with only `message` falls to the next branch,
                // so status error, statusCode 0 and message "x" gives code -1 with "x".
                if (serverResponse.status ==
                    AppConsts.COMMON_API_RESPONSE.STATUS_ERROR.value &&
                    serverResponse.statusCode > 0 &&
                    serverResponse.errorMessage.isNotBlankText()
                ) {
                    HostApi.Result.Failure(
                        ErrorResponse(
                            serverResponse.statusCode,
                            serverResponse.errorMessage,
                        ),
                    )
                } else if (serverResponse.status == AppConsts.COMMON_API_RESPONSE.STATUS_ERROR.value &&
                    serverResponse.message.isNotBlankText()
                ) {
                    HostApi.Result.Failure(
                        ErrorResponse(
                            -1,
                            serverResponse.message,
                        ),
                    )
                } else if (serverResponse.status.isNotBlankText() &&
                    serverResponse.status.equals(AppConsts.COMMON_API_RESPONSE.STATUS_SUCCESS.value, ignoreCase = true)
                ) {
                    // The status is matched case-insensitively, and a null message becomes an
                    // empty string.
                    HostApi.Result.Success(serverResponse.data, serverResponse.message ?: "")
                } else {
                    // Covers a blank or unrecognized status, and an error status that has no
                    // usable message; `errorMessage` is preferred over `message`.
                    HostApi.Result.Failure(
                        ErrorResponse(
                            serverResponse.statusCode,
                            serverResponse.errorMessage ?: serverResponse.message,
                        ),
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates to the coroutine rather than being reported as a
            // Failure.
            throw e
        } catch (e: Exception) {
            // Network failures, bad JSON and failed casts all arrive here with the exception's
            // message.
            HostApi.Result.Failure(ErrorResponse(ErrorType.ERROR_PARSE.numVal, e.localizedMessage))
        }
    }
}
