/*
 * Holds the string that Gson reads from the "tsr_id" JSON key as id.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import com.google.gson.annotations.SerializedName

data class TsrSubmissionResponse(
    @field:SerializedName("tsr_id")
    val id: String
)
