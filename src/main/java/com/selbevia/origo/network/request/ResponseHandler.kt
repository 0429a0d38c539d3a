package com.selbevia.origo.network.request

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Hands the outcome of a [LinkRequest] to its [LinkRequest.ResultCallback]: the HTTP status and
 * response, or the failure's message when no response came.
 */
internal class ResponseHandler(private val callback: LinkRequest.ResultCallback) : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.use { LinkRequest.onResponse(callback, it.code, it, it.message) }
    }

    override fun onFailure(call: Call, e: IOException) {
        LinkRequest.onResponse(callback, -1, null, e.message ?: "")
    }
}
