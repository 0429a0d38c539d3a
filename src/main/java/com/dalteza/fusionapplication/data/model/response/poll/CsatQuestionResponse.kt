/*
 * Describes one CSAT question about a service request: its text, image, answer options and
 * dismissal record. Every field is nullable, so readers must handle absent keys; it is
 * Serializable, as is CsatOption.
 */
package com.dalteza.fusionapplication.data.model.response.poll

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CsatQuestionResponse(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("service_type")
    val serviceType: String?,
    @SerializedName("service_name")
    val serviceName: String?,
    @SerializedName("service_request_date_human")
    val serviceRequestDateHuman: String?,
    @SerializedName("service_request_date")
    val serviceRequestDate: String?,
    @SerializedName("question")
    val question: String?,
    @SerializedName("dismissed_count")
    val dismissedCount: Int?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("options")
    val options: List<CsatOption>?,
    @SerializedName("dismissed_at")
    val dismissedAt: String?
): Serializable
