/*
 * Names single or multi selection mode, with text holding the same string.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName

enum class SelectType(val text: String) {
    @SerializedName("single")
    SINGLE("single"),
    @SerializedName("multi")
    MULTI("multi"),
    /**
     * Without SerializedName, Gson maps only the literal UNKNOWN here; other unmatched strings
     * become null.
     */
    UNKNOWN("")
}
