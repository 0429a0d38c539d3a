/*
 * One page of a paged concierge request listing, with the server's page and row counts beside that
 * page's requests.
 */
package com.dalteza.fusionapplication.data.model.response.concierge

import com.google.gson.annotations.SerializedName

data class ConciergeRequestsResponse(
    @SerializedName("page_count")
    val pageCount: Int,
    @SerializedName("row_count")
    val rowCount: Int,
    @SerializedName("status")
    val status: String?,
    @SerializedName("page_data")
    val requests: List<ConciergeRequest>
)
