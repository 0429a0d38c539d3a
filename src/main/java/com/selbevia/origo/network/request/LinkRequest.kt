package com.selbevia.origo.network.request

import com.google.gson.GsonBuilder
import com.selbevia.origo.api.OrigoMobileKeysApiErrorCode
import com.selbevia.origo.network.ApiClient
import com.selbevia.origo.network.apiendpoint.LinkEndpoint
import com.dalteza.fusionapplication.data.model.ErrorResponse
import okhttp3.Response

/**
 * Sends a request for a link and reports API errors to a [ResultCallback].
 */
object LinkRequest {

    /** Receives the result of a request. */
    interface ResultCallback {
        fun onResult(result: OrigoMobileKeysApiErrorCode, data: Any? = null, message: String? = "")
    }

    /** Sends the request for [link]; the response goes to [callback] through a [ResponseHandler]. */
    @JvmStatic
    fun deliver(link: String, callback: ResultCallback) {
        ApiClient.getInstance().execute(LinkEndpoint(link), ResponseHandler(callback))
    }

    /**
     * Passes the API error for [code] to [callback]: with the parsed body when there is a
     * [response], otherwise with [message].
     */
    @JvmStatic
    internal fun onResponse(
        callback: ResultCallback,
        code: Int,
        response: Response?,
        message: String,
    ) {
        if (response != null) {
            val gson = GsonBuilder().setLenient().create()
            val body = gson.fromJson(response.body!!.string(), ErrorResponse::class.java)
            val errorCode = OrigoMobileKeysApiErrorCode.origoApiErrorCode(code)
            callback.onResult(errorCode, body)
            return
        }
        val errorCode = OrigoMobileKeysApiErrorCode.origoApiErrorCode(code)
        callback.onResult(errorCode, message = message)
    }
}
