package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * Unlike in PartiallySoldOutDetail, the id here is a String and is public.
 */
class SoldOutDetail : Serializable {
    @c_2("id")
    val id: String? = null

    @c_2("title")
    private val title: String? = null

    @c_2("type")
    private val type: SoldOutType? = null
}
