package com.dalteza.fusionapplication.data.model.response.settings

import dh.c_2
import java.io.Serializable

class Child : Serializable {
    @c_2("id")
    val id: String = ""

    @c_2("name")
    val name: String = ""

    /**
     * The only var here, so subscription can be toggled in place while id and name stay fixed.
     */
    @c_2("isUserSubscribed")
    var isUserSubscribed = false
}
