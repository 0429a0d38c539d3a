package com.dalteza.fusionapplication.data.model.response.upload

import dh.c_2
import app.data.files.FileResponseItem

/**
 * Wraps the list of files in an upload response; the list is a mutable ArrayList.
 */
data class FileResponse(
    @c_2("files") val files: ArrayList<FileResponseItem>
)
