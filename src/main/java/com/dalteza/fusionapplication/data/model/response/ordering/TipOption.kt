package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * amount is a Double, and type is a plain String, not an enum.
 */
data class TipOption(
        @c_2("id") val id: Int,
        @c_2("amount") val amount: Double,
        @c_2("type") val type: String,
        @c_2("default_option") val isDefault: Boolean
) : Serializable
