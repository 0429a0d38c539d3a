/*
 * Gson-mapped entry with a fixed id and name, plus a subscription flag that stays mutable after
 * parsing.
 */
package com.dalteza.fusionapplication.data.model.response.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Child : Serializable {
    @SerializedName("id")
    val id: String = ""

    @SerializedName("name")
    val name: String = ""

    @SerializedName("isUserSubscribed")
    var isUserSubscribed = false
}
