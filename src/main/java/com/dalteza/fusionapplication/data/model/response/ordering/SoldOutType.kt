/*
 * Tells Gson whether a sold out entry refers to a product or an option.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName

enum class SoldOutType {
    @SerializedName("product")
    PRODUCT,
    @SerializedName("option")
    OPTION
}
