package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * Both prices start at 0f. For example, newPrice 4.5 against priceOrderedAt 4.0 is a 0.5
 * difference.
 */
class PriceChange : Serializable {
    @c_2("id")
    val id: String? = null

    @c_2("newPrice")
    val newPrice: Float = 0f

    @c_2("priceOrderedAt")
    val priceOrderedAt: Float = 0f
}
