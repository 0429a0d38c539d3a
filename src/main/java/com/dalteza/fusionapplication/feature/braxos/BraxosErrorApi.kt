/*
 * Holds an error body and status code that Gson fills from "http_body" and "http_status_code";
 * both setters are private, so only deserialization sets them.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

class BraxosErrorApi {
    @SerializedName("http_body")
    var body: String? = null
        private set

    @SerializedName("http_status_code")
    var statusCode: Int = 0
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BraxosErrorApi) return false
        if (body != other.body) return false
        return statusCode == other.statusCode
    }

    override fun hashCode(): Int {
        // body is nullable, and Kotlin's hashCode() on a null value gives 0 rather than throwing.
        var result = body.hashCode()
        result = 31 * result + statusCode
        return result
    }

    override fun toString(): String {
        return "BraxosErrorApi(body=$body, code=$statusCode)"
    }
}
