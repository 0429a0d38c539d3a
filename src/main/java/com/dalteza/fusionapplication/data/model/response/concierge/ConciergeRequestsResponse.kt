package com.dalteza.fusionapplication.data.model.response.concierge

import dh.c_2

/**
 * requests holds one page of results, and pageCount and rowCount come from the same response.
 */
data class ConciergeRequestsResponse(
    @c_2("page_count")
    val pageCount: Int,
    @c_2("row_count")
    val rowCount: Int,
    @c_2("status")
    val status: String?,
    @c_2("page_data")
    val requests: List<ConciergeRequest>
)
