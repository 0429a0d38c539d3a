/*
 * Implements the document calls by passing a handler name and a Gson response type to
 * HostApi.makeRequest. The email call also sends the document id as a parameter. All decoding and
 * error mapping happen in HostApi.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.documents.DocumentLibraryResponse
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import com.dalteza.fusionapplication.data.model.ErrorResponse

class DocumentRepositoryImpl @Inject constructor(
    private val api: HostApi
) : DocumentRepository {
    companion object {
        const val GET_LIBRARY = "getLibrary"
        const val GET_EMAIL_DOCUMENT = "getEmailDocument"
    }
    override suspend fun getLibrary(): HostApi.Result<DocumentLibraryResponse, ErrorResponse>{
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
        // needs to decode the wrapped response.
        val type = object : TypeToken<ServerResponseModel<DocumentLibraryResponse?>?>() {}.type
        return api.makeRequest(
            handler = GET_LIBRARY,
            type = type
        )
    }

    override suspend fun getEmailDocument(documentId : String?): HostApi.Result<Any, ErrorResponse> {
        // A null documentId is still placed in the map under the "documentid" key.
        val post = mapOf(
            "documentid" to documentId
        )
        // The payload is typed as Any, so the caller gets whatever Gson builds for it and no
        // specific model.
        val type = object : TypeToken<ServerResponseModel<Any?>?>() {}.type

        return api.makeRequest(
            handler = GET_EMAIL_DOCUMENT,
            type = type,
            post
        )
    }

}
