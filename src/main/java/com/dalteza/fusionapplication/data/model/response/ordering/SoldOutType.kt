package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

/**
 * Shared by SoldOutDetail and PartiallySoldOutDetail to mark a product or an option.
 */
enum class SoldOutType {
    @c_2("product")
    PRODUCT,
    @c_2("option")
    OPTION
}
