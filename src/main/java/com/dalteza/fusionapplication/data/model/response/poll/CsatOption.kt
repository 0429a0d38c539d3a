/*
 * One answer choice of a CSAT question: a numeric rating with its label, both nullable and
 * mutable.
 */
package com.dalteza.fusionapplication.data.model.response.poll

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CsatOption(
    @SerializedName("rating")
    var rating: Int?,
    @SerializedName("label")
    var label: String?
): Serializable
