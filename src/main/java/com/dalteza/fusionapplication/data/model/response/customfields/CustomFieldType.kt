/*
 * Lists the kinds of custom field. Gson maps each constant from the lowercase name in its
 * SerializedName annotation, so "textarea" becomes TEXT_AREA and "datetime" becomes DATE_TIME.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import com.google.gson.annotations.SerializedName

enum class CustomFieldType {
    @SerializedName("checkbox")
    CHECKBOX,

    @SerializedName("select")
    SELECT,

    @SerializedName("radio")
    RADIO,

    @SerializedName("input")
    INPUT,

    @SerializedName("date")
    DATE,

    @SerializedName("textarea")
    TEXT_AREA,

    @SerializedName("time")
    TIME,

    @SerializedName("numeric")
    NUMERIC,

    @SerializedName("email")
    EMAIL,

    @SerializedName("phone")
    PHONE,

    @SerializedName("upload")
    UPLOAD,

    @SerializedName("datetime")
    DATE_TIME
}
