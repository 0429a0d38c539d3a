package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * Every list defaults to empty. Products and options are listed separately; price changes carry
 * PriceChange objects and the rest plain strings.
 */
class ReorderValidation(
        @c_2("missing_products") val missingProducts: List<String> = listOf(),
        @c_2("missing_options") val missingOptions: List<String> = listOf(),
        @c_2("changed_price_products") val changedPriceProducts: List<PriceChange> = listOf(),
        @c_2("changed_price_options") val changedPriceOptions: List<PriceChange> = listOf(),
        @c_2("sold_out_products") val soldOutProducts: List<String> = listOf(),
        @c_2("sold_out_options") val soldOutOptions: List<String> = listOf()
) : Serializable
