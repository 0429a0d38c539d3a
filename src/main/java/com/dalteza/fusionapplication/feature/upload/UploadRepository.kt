/*
 * Sends image bytes as a multipart request to the uploadFile endpoint, with the response parsed as
 * a ServerResponseModel of FileResponse. Before each send it cancels any pending uploadFile
 * requests in the shared queue.
 */
package com.dalteza.fusionapplication.feature.upload

import app.attachment.AttachmentData
import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.RequestQueueManager
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.upload.FileResponse
import com.google.gson.reflect.TypeToken
import java.util.UUID

class UploadRepository : ApiRequest() {

    companion object

    fun trackUpload() {
        RequestQueueManager.getInstance().cancelAll("uploadFile")
    }

    fun postFiles(images: List<ByteArray>, listener: ResponseCallback<FileResponse>) {
        this.trackUpload()

        val url = buildRequestUrl(null, "uploadFile", listener)
        val type = ResponseType().getType()
        // Each image gets a random UUID file name ending in .jpg and the jpeg type, so names don't
        // collide within or across batches.
        val attachmentsData = images.map { AttachmentData(UUID.randomUUID().toString() + ".jpg", it, "jpeg") }

        ApiRequestClient()
            .configure(1, url)
            .uploadMultipart("uploadFile", type, listener, attachmentsData)
    }

    /**
     * Keeps the full generic type at runtime so Gson can parse the nested response.
     */
    private class ResponseType: TypeToken<ServerResponseModel<FileResponse>>()
}
