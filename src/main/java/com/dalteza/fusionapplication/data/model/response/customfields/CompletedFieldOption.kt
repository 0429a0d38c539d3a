/*
 * One option picked in an answered field, with its unit cost and the quantity chosen.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompletedFieldOption(
    @SerializedName("cost")
    var cost: Float,

    @SerializedName("name")
    var name: String,

    @SerializedName("quantity")
    var quantity: Int

) : Serializable
