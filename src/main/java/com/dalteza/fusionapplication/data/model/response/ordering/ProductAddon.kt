package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * priceAdjustment is a String, so parse it before any arithmetic. Every field defaults to null.
 */
data class ProductAddon(
        @c_2("option_id") val optionId: String? = null,
        @c_2("product_option_id") val productOptionId: String? = null,
        @c_2("product_option_name") val productOptionName: String? = null,
        @c_2("price_adjustment") val priceAdjustment: String? = null,
        @c_2("option_name") val optionName: String? = null
) : Serializable
