/*
 * Top-level document library response: a title plus separate building and tenant libraries, each
 * parsed into a Library.
 */
package com.dalteza.fusionapplication.data.model.response.documents

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DocumentLibraryResponse(
    @SerializedName("title") val title: String,
    @SerializedName("building") val building: Library,
    @SerializedName("tenant") val tenant: Library,
) : Serializable
