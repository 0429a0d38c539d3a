/*
 * Pairs an item id with its new price and the price it was ordered at.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PriceChange : Serializable {
    @SerializedName("id")
    val id: String? = null

    /**
     * The no-arg constructor keeps 0f when the key is absent, so zero cannot be told from missing.
     */
    @SerializedName("newPrice")
    val newPrice: Float = 0f

    @SerializedName("priceOrderedAt")
    val priceOrderedAt: Float = 0f
}
