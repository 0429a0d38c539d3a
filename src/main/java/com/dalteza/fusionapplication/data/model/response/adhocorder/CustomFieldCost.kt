/*
 * Gson model for one costed custom-field line with unit cost, name, quantity and total. Keys
 * missing from the JSON keep their zero or null defaults.
 */
package com.dalteza.fusionapplication.data.model.response.adhocorder

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomFieldCost : Serializable {
    @SerializedName("cost")
    var cost: Float = 0f

    @SerializedName("name")
    var name: String? = null

    @SerializedName("qty")
    var quantity: Int = 0

    @SerializedName("total")
    var totalCost: Float = 0f

}
