/*
 * Wraps the "groups" array; the list stays null when that key is absent.
 */
package com.dalteza.fusionapplication.data.model.response.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Groups : Serializable {
    @SerializedName("groups")
    var groups: List<Group>? = null

}
