/*
 * Named group with a selection-mode flag and an optional list of Child entries, filled by Gson.
 */
package com.dalteza.fusionapplication.data.model.response.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Group : Serializable {
    @SerializedName("name")
    val name: String = ""

    /**
     * Stays true when the JSON omits the key, because Gson builds the object through its
     * no-argument constructor.
     */
    @SerializedName("allow_multiple_selections")
    var allowMultipleSelections = true

    @SerializedName("children")
    var children: List<Child>? = null
}
