/*
 * One answered custom field, holding the submitted value, chosen options and uploaded files
 * together with the CustomField definition that describes the question.
 */
package com.dalteza.fusionapplication.data.model.response.customfields

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompletedCustomField(
    @SerializedName("id")
    var id: String,

    @SerializedName("value")
    var value: String?,

    @SerializedName("options")
    var options: List<CompletedFieldOption>?,

    @SerializedName("files")
    var files: List<UploadedFileDetails>,

    @SerializedName("field_definition")
    var definition: CustomField

) : Serializable
