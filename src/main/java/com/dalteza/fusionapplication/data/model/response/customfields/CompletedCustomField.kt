package com.dalteza.fusionapplication.data.model.response.customfields

import dh.c_2
import java.io.Serializable

/**
 * options may be null, but files and definition must always be present.
 */
data class CompletedCustomField(
    @c_2("id")
    var id: String,

    @c_2("value")
    var value: String?,

    @c_2("options")
    var options: List<CompletedFieldOption>?,

    @c_2("files")
    var files: List<UploadedFileDetails>,

    @c_2("field_definition")
    var definition: CustomField

) : Serializable
