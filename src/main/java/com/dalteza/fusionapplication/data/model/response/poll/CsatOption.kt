package com.dalteza.fusionapplication.data.model.response.poll

import dh.c_2

import java.io.Serializable

/**
 * Must stay Serializable: CsatQuestionResponse is Serializable and holds a list of these.
 */
data class CsatOption(
    @c_2("rating")
    var rating: Int?,
    @c_2("label")
    var label: String?
): Serializable
