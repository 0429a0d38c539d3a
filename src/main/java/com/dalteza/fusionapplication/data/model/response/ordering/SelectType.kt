package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

enum class SelectType(val text: String) {
    @c_2("single")
    SINGLE("single"),
    @c_2("multi")
    MULTI("multi"),
    /**
     * Unlike SINGLE and MULTI, this has no annotation and empty text.
     */
    UNKNOWN("")
}
