/*
 * Carries poll and CSAT lists fetched together; @JvmField exposes them to Java as fields without
 * getters.
 */
package com.dalteza.fusionapplication.data.model.response.poll

import com.google.gson.annotations.SerializedName

data class GetPollsResponse(
    @JvmField
    @SerializedName("polls")
    val polls: List<PollQuestionResponse>?,
    @JvmField
    @SerializedName("csat")
    val csat: List<CsatQuestionResponse>?
)
