/*
 * Declares the suspending calls that load the document library and request that a document be
 * emailed, each returning success or an ErrorResponse.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.documents.DocumentLibraryResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface DocumentRepository {
    suspend fun getLibrary(): HostApi.Result<DocumentLibraryResponse, ErrorResponse>

    suspend fun getEmailDocument(documentId: String?): HostApi.Result<Any, ErrorResponse>
}
