/*
 * Carries one tip choice from JSON; isDefault maps the default_option key, and type stays a raw
 * string rather than an enum.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TipOption(
        @SerializedName("id") val id: Int,
        @SerializedName("amount") val amount: Double,
        @SerializedName("type") val type: String,
        @SerializedName("default_option") val isDefault: Boolean
) : Serializable
