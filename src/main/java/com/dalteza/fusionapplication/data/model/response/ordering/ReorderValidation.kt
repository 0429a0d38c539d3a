/*
 * Collects what a reorder check reports: products and options that are missing, sold out or
 * repriced.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin adds a no-arg constructor that Gson uses, so an
 * absent key leaves an empty list; an explicit JSON null still overrides it.
 */
class ReorderValidation(
        @SerializedName("missing_products") val missingProducts: List<String> = listOf(),
        @SerializedName("missing_options") val missingOptions: List<String> = listOf(),
        @SerializedName("changed_price_products") val changedPriceProducts: List<PriceChange> = listOf(),
        @SerializedName("changed_price_options") val changedPriceOptions: List<PriceChange> = listOf(),
        @SerializedName("sold_out_products") val soldOutProducts: List<String> = listOf(),
        @SerializedName("sold_out_options") val soldOutOptions: List<String> = listOf()
) : Serializable
