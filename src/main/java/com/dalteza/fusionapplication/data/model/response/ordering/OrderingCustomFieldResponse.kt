package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * A single title and value pair; Serializable so that Serializable classes holding it can be
 * serialized too.
 */
data class OrderingCustomFieldResponse(
        @c_2("title") val title: String,
        @c_2("value") val value: String
) : Serializable
