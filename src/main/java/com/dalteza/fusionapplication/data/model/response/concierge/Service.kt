package com.dalteza.fusionapplication.data.model.response.concierge

import dh.c_2
import java.io.Serializable

/**
 * Serializable so it can be serialized as part of a ConciergeRequest.
 */
data class Service(
    @c_2("name")
    var name: String,
    @c_2("description")
    var description: String,
    @c_2("mode")
    var mode: String,
    @c_2("image_url")
    var imageUrl: String
) : Serializable
