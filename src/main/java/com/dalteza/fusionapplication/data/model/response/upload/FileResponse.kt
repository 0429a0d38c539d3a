/*
 * Gson model that reads a JSON "files" array into a list of items.
 */
package com.dalteza.fusionapplication.data.model.response.upload

import com.google.gson.annotations.SerializedName
import app.data.files.FileResponseItem

data class FileResponse(
    @SerializedName("files") val files: ArrayList<FileResponseItem>
)
