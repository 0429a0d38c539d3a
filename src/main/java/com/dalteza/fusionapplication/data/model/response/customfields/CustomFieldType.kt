package com.dalteza.fusionapplication.data.model.response.customfields

import dh.c_2

/**
 * TEXT_AREA and DATE_TIME have labels that differ from their constant names: "textarea" and
 * "datetime".
 */
enum class CustomFieldType {
    @c_2("checkbox")
    CHECKBOX,

    @c_2("select")
    SELECT,

    @c_2("radio")
    RADIO,

    @c_2("input")
    INPUT,

    @c_2("date")
    DATE,

    @c_2("textarea")
    TEXT_AREA,

    @c_2("time")
    TIME,

    @c_2("numeric")
    NUMERIC,

    @c_2("email")
    EMAIL,

    @c_2("phone")
    PHONE,

    @c_2("upload")
    UPLOAD,

    @c_2("datetime")
    DATE_TIME
}
