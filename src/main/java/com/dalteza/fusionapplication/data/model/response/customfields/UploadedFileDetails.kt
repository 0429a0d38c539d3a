/*
 * Holds an uploaded file's id, name and url as a Serializable value.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import java.io.Serializable

data class UploadedFileDetails(
    private var id: Long,
    private var name: String,
    var url: String
): Serializable
