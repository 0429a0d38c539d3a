package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * The fields qty and remaining start at 0, and title and type at null, until set.
 */
class PartiallySoldOutDetail : Serializable {
    @c_2("id")
    private val id: Int = 0

    @c_2("qty")
    private val qty: Int = 0

    @c_2("remaining")
    private val remaining: Int = 0

    @c_2("title")
    private val title: String? = null

    @c_2("type")
    private val type: SoldOutType? = null
}
