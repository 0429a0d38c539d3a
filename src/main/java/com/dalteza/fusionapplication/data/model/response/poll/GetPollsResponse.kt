package com.dalteza.fusionapplication.data.model.response.poll

import dh.c_2

data class GetPollsResponse(
    @JvmField
    @c_2("polls")
    val polls: List<PollQuestionResponse>?,
    @JvmField
    @c_2("csat")
    val csat: List<CsatQuestionResponse>?
)
