/*
 * Gson fills one title and value string pair from the JSON keys of the same names.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderingCustomFieldResponse(
        @SerializedName("title") val title: String,
        @SerializedName("value") val value: String
) : Serializable
