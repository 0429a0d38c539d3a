package com.dalteza.fusionapplication.data.model.response.poll

import dh.c_2

import java.io.Serializable

/**
 * Every field is nullable, so callers must handle missing values. Because this is Serializable,
 * CsatOption must remain Serializable too.
 */
data class CsatQuestionResponse(
    @c_2("id")
    val id: Int?,
    @c_2("service_type")
    val serviceType: String?,
    @c_2("service_name")
    val serviceName: String?,
    @c_2("service_request_date_human")
    val serviceRequestDateHuman: String?,
    @c_2("service_request_date")
    val serviceRequestDate: String?,
    @c_2("question")
    val question: String?,
    @c_2("dismissed_count")
    val dismissedCount: Int?,
    @c_2("image")
    val image: String?,
    @c_2("options")
    val options: List<CsatOption>?,
    @c_2("dismissed_at")
    val dismissedAt: String?
): Serializable
