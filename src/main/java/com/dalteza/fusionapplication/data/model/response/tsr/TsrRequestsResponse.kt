/*
 * Gson fills tsrGroups from the "tsr_groups" JSON array, one TsrRequestsItem per element.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import com.google.gson.annotations.SerializedName

data class TsrRequestsResponse(
    @field:SerializedName("tsr_groups")
    val tsrGroups: ArrayList<TsrRequestsItem>
)
