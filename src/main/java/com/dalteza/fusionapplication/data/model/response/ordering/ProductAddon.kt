/*
 * Describes one option on a product as Gson reads it; every field is a nullable string with a null
 * default.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductAddon(
        @SerializedName("option_id") val optionId: String? = null,
        @SerializedName("product_option_id") val productOptionId: String? = null,
        @SerializedName("product_option_name") val productOptionName: String? = null,
        @SerializedName("price_adjustment") val priceAdjustment: String? = null,
        @SerializedName("option_name") val optionName: String? = null
) : Serializable
