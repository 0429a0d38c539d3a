package com.dalteza.fusionapplication.data.model.response.settings

import dh.c_2
import java.io.Serializable

class Group : Serializable {
    @c_2("name")
    val name: String = ""

    @c_2("allow_multiple_selections")
    var allowMultipleSelections = true

    /**
     * Starts as null rather than empty, so callers must handle a group with no children list.
     */
    @c_2("children")
    var children: List<Child>? = null
}
