package com.dalteza.fusionapplication.data.model.response.concierge

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable so it can be serialized as part of a ConciergeRequest.
 */
data class Service(
    @SerializedName("name")
    var name: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("mode")
    var mode: String,
    @SerializedName("image_url")
    var imageUrl: String
) : Serializable {
    /** The screens' names for the service's name and its mode ("loan", ...). */
    val title: String get() = name
    val type: String get() = mode
}
