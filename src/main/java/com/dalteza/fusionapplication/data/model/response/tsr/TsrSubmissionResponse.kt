package com.dalteza.fusionapplication.data.model.response.tsr

import serialization.JsonKey

/**
 * Holds only the identifier returned under tsr_id, kept as a String.
 */
data class TsrSubmissionResponse(
    @field:JsonKey("tsr_id")
    val id: String
)
