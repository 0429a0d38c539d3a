package com.dalteza.fusionapplication.data.model.response.tsr

import serialization.JsonKey

/**
 * Holds the tsr_groups array: each entry is a group name with its jobs.
 */
data class TsrRequestsResponse(
    @field:JsonKey("tsr_groups")
    val tsrGroups: ArrayList<TsrRequestsItem>
)
