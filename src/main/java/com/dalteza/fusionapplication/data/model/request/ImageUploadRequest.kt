/*
 * Volley request that uploads attachments as a multipart/form-data body and passes the response to
 * the listener as a string. The boundary is fixed when the object is built. This lets getBody and
 * getBodyContentType use the same value. Headers come unchanged from the caller's map.
 */
package com.dalteza.fusionapplication.data.model.request

import app.attachment.AttachmentData
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException

class ImageUploadRequest(
    private val fileData: List<AttachmentData>,
    private val cbreHeaders: Map<String, String>,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    /**
     * The value is computed once per request, so the body's delimiters and the Content-Type header
     * match.
     */
    private val boundary = "imageRequest" + System.currentTimeMillis()

    companion object {
        // Caps each copy chunk at 1 MiB (1,048,576 bytes).
        private const val maxBufferSize = 1024 * 1024
    }

    @Throws(IOException::class)
    private fun writeFileParts(dataOutputStream: DataOutputStream, fileData: List<AttachmentData>) {
        for (attachmentData in fileData) {

            dataOutputStream.writeBytes("--$boundary\r\n")
            // Every part uses the form field name files[], so the server receives all attachments
            // under that one array field.
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"files[]\"; filename=\"" +
                    attachmentData.name + "\"\r\n")
            // The Content-Type line is left out when the type is blank or only whitespace.
            if (attachmentData.type.trim().isNotEmpty()) {
                dataOutputStream.writeBytes("Content-Type: ${attachmentData.type}\r\n")
            }
            dataOutputStream.writeBytes("\r\n")

            val byteArrayInputStream = ByteArrayInputStream(attachmentData.data)
            // Chunks follow the remaining byte count. For 2.5 MiB of data the loop copies 1 MiB,
            // then 1 MiB, then 0.5 MiB.
            var bufferSize = Math.min(byteArrayInputStream.available(), maxBufferSize)
            val buffer = ByteArray(bufferSize)
            var bytesRead = byteArrayInputStream.read(buffer, 0, bufferSize)
            // Once nothing remains, the chunk size becomes 0 and read returns 0, which ends the
            // loop. Empty data never enters it.
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bufferSize)
                bufferSize = Math.min(byteArrayInputStream.available(), maxBufferSize)
                bytesRead = byteArrayInputStream.read(buffer, 0, bufferSize)
            }
            dataOutputStream.writeBytes("\r\n")
        }
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val dataOutputStream = DataOutputStream(byteArrayOutputStream)

        return try {
            // With no attachments, the body consists only of the closing boundary.
            if(fileData.isNotEmpty())
                writeFileParts(dataOutputStream, fileData)
            dataOutputStream.writeBytes("--$boundary--\r\n")
            byteArrayOutputStream.toByteArray()
        } catch (e: java.io.IOException) {
            Timber.e(e)
            // If writing fails, the request falls back to StringRequest's default body.
            super.getBody()
        }
    }

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    override fun getHeaders(): Map<String, String> {
        // Returns the supplied map as the complete header set.
        return cbreHeaders
    }

}
