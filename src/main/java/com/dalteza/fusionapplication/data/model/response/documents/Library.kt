package com.dalteza.fusionapplication.data.model.response.documents

import dh.c_2
import java.io.Serializable

/**
 * documents is nullable, so callers must handle a missing map.
 */
data class Library(
    @c_2("name") private val name: String,
    @c_2("title") val title: String,
    @c_2("documents") val documents: Map<String, List<Document>>?,
    @c_2("total") private val total: Int
) : Serializable
