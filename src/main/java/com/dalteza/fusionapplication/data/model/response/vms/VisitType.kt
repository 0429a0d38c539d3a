/*
 * Visit kinds: Gson matches capitalised JSON values, while label holds a lowercase form.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import com.google.gson.annotations.SerializedName

enum class VisitType(val label: String) {
    @SerializedName("Single")
    SINGLE("single"),

    @SerializedName("Multiple")
    MULTIPLE("multiple")
}
