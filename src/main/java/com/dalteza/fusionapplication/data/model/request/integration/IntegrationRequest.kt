package com.dalteza.fusionapplication.data.model.request.integration

import dh.c_2

/**
 * A plain request body whose three values are all required and non-null.
 */
data class IntegrationRequest(
        @c_2("integration") val integration: String,
        @c_2("handler") val handler: String,
        @c_2("targetid") val targetId: String
)
