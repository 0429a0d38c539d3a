/*
 * Gson response model that reads a single string id from the JSON body.
 */
package com.dalteza.fusionapplication.data.model.response.vms

data class RequestSuccessResponse(
    val id: String
)
