/*
 * Identifies one sold out product or option; only id is readable, while title and type are private
 * and set by Gson.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SoldOutDetail : Serializable {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("title")
    private val title: String? = null

    @SerializedName("type")
    private val type: SoldOutType? = null
}
