package com.dalteza.fusionapplication.data.model.response.documents

import dh.c_2
import java.io.Serializable

/**
 * Holds two separate libraries, building and tenant, each with its own documents.
 */
data class DocumentLibraryResponse(
    @c_2("title") val title: String,
    @c_2("building") val building: Library,
    @c_2("tenant") val tenant: Library,
) : Serializable
