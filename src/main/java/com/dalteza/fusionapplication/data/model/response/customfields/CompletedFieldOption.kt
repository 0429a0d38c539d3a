package com.dalteza.fusionapplication.data.model.response.customfields

import dh.c_2
import java.io.Serializable

/**
 * cost and quantity are kept separately, and no total is stored here.
 */
data class CompletedFieldOption(
    @c_2("cost")
    var cost: Float,

    @c_2("name")
    var name: String,

    @c_2("quantity")
    var quantity: Int

) : Serializable
