/*
 * Gson fills these private fields from JSON by reflection; with no getters, other Kotlin code
 * cannot read them back.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PartiallySoldOutDetail : Serializable {
    @SerializedName("id")
    private val id: Int = 0

    @SerializedName("qty")
    private val qty: Int = 0

    @SerializedName("remaining")
    private val remaining: Int = 0

    @SerializedName("title")
    private val title: String? = null

    /**
     * Null when the JSON type string matches neither SoldOutType constant.
     */
    @SerializedName("type")
    private val type: SoldOutType? = null
}
