/*
 * Turns repository callbacks into a LiveData stream of Resource values: Loading before each
 * request, then Success with the uploaded file ids or Error carrying the server message. Writing
 * value instead of postValue means upload and both callbacks must run on the main thread.
 */
package com.dalteza.fusionapplication.feature.upload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.upload.FileResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class UploadViewModel(private val repository: UploadRepository) : ViewModel() {
    private val results = MutableLiveData<Resource<List<Long>>>()

    fun getResults(): LiveData<Resource<List<Long>>> = results

    fun retry() {
        // Only cancels pending uploadFile requests; it sends nothing again.
        this.repository.trackUpload()
    }

    fun upload(images: List<ByteArray>) {
        this.results.value = Resource.Loading()

        this.repository.postFiles(images, object : ResponseCallback<FileResponse> {
            override fun onError(errorResponse: ErrorResponse) {
                this@UploadViewModel.results.value = Resource.Error(Throwable(errorResponse.message))
            }

            override fun onSuccess(response: FileResponse?) {
                // A null response or file list gives an empty id list rather than an error, so the
                // dialog still moves to the next batch.
                val uploadedFiles = response?.files?.map { it.id } ?: emptyList()

                this@UploadViewModel.results.value = Resource.Success(uploadedFiles)
            }
        })
    }
}
