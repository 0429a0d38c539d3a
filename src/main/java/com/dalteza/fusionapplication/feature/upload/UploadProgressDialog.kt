/*
 * Shows a progress dialog, which touching outside can't dismiss, that uploads images in batches
 * one at a time. A caller passes a list of (upload id, uris) pairs to uploadFiles. Each batch's
 * images are decoded, scaled down, read into bytes and passed to UploadViewModel, whose LiveData
 * result drives handleState. Each success reports the batch's ids to the listener and starts the
 * next batch until the list runs out, while an error stops the chain and reports a message.
 */
package com.dalteza.fusionapplication.feature.upload

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreDialogFragment
import com.dalteza.fusionapplication.databinding.FragmentUploadProgressDialogBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.feature.upload.scaleDown
import com.dalteza.fusionapplication.feature.upload.toUri
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import timber.log.Timber

internal class UploadProgressDialog : CbreDialogFragment() {

    companion object {
        fun create(): UploadProgressDialog {
            return UploadProgressDialog()
        }
    }

    lateinit var viewModel: UploadViewModel
    private val binding by viewBinding<FragmentUploadProgressDialogBinding>(FragmentUploadProgressDialogBinding::bind)

    /**
     * Batches in upload order, set only by uploadFiles, so results must not arrive before that
     * call or the lateinit read in handleData throws.
     */
    private lateinit var filesToUpload: List<Pair<String, List<Uri>>>
    /**
     * Id of the batch in flight, reported with its results and when the cancel button is pressed.
     */
    private var currentUploadId: String = ""

    private var listener: UploadListener? = null

    /**
     * Position in filesToUpload of the batch in flight.
     */
    private var currentIndex = 0

    interface UploadListener {
        fun onError(message: String)
        fun onComplete()
        fun onBatchUploaded(uploadId: String, ids: List<Long>)
        fun onBatchStarted(uploadId: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.viewModel =
            ViewModelProvider(this, UploadViewModelFactory(UploadRepository())).get(UploadViewModel::class.java)

        // With the fragment as lifecycle owner, results reach handleState only while this dialog
        // is started.
        this.viewModel.getResults().observe(this, { handleState(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_upload_progress_dialog, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.dialog?.setCanceledOnTouchOutside(false)

        cbreConfig.theme?.let { theme ->
            val color = theme.progressColor

            binding.progressBar.indeterminateDrawable
                .setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        this.binding.progressBar.scaleY = 3f;

        // Cancels pending uploadFile requests through the view model and reports the current batch
        // as started; it neither re-sends the batch nor moves currentIndex.
        this.binding.cancelButton.setOnClickListener {
            this.viewModel.retry()
            this.listener?.onBatchStarted(this.currentUploadId)
        }
    }

    /**
     * Decodes the image and passes it through scaleDown(2000), then writes it to a local uri with
     * toUri; falls back to the original uri when decoding gives no bitmap or toUri gives null.
     */
    @Throws(FileNotFoundException::class, IOException::class)
    fun resizeIfNecessary(uri: Uri): Uri {
        val inputStream = this.context?.contentResolver?.openInputStream(uri)

        inputStream.use {
            var bitmap = BitmapFactory.decodeStream(it, null, BitmapFactory.Options()) ?: return uri

            bitmap = bitmap.scaleDown(2000)

            val localUri = bitmap.toUri(this.requireContext())

            return localUri ?: uri
        }
    }

    @Throws(IOException::class)
    private fun toByteArray(uri: Uri): ByteArray? {
        val resolver = requireContext().contentResolver
        val fileInputStream = resolver.openInputStream(uri)

        val inputStream = fileInputStream as? BufferedInputStream
            ?: fileInputStream?.buffered(8 * 1024) // the default buffer size

        return inputStream?.use { it.readBytes() }
    }

    private fun uploadBatch(uploadId: String, uris: List<Uri>) {
        this.currentUploadId = uploadId

        // Uris with no readable stream yield null and are dropped, so a batch may send fewer
        // images than it has uris; exceptions from resizing or reading reach the caller.
        val images = uris.mapNotNull<Uri, ByteArray> {
            val resizedUri = this.resizeIfNecessary(it)
            val byteArray = toByteArray(resizedUri)

            byteArray
        }

        this.viewModel.upload(images)
    }

    /**
     * Starts the chain at index 0, so uploadJobs must be non-empty; calling it again restarts from
     * the first batch.
     */
    fun uploadFiles(uploadJobs: List<Pair<String, List<Uri>>>) {
        this.filesToUpload = uploadJobs
        this.currentIndex = 0

        this.uploadBatch(this.filesToUpload[0].first, this.filesToUpload[0].second)
    }

    fun setListener(listener: UploadListener?) {
        this.listener = listener
    }

    private fun handleState(state: Resource<List<Long>>) {
        when (state) {
            is Resource.Success -> {
                this.handleData(state.data)
            }
            is Resource.Error -> {
                this.handleError(state.error?.localizedMessage)
            }
            is Resource.Loading -> {}
        }
    }

    private fun handleData(uploadedFiles: List<Long>) {
        this.listener?.onBatchUploaded(this.currentUploadId, uploadedFiles)

        // With three jobs, the third success leaves currentIndex at 3, which fails the size check
        // and fires onComplete.
        this.currentIndex++

        if (this.currentIndex < this.filesToUpload.size) {
            val uploadId = this.filesToUpload[this.currentIndex].first
            this.uploadBatch(uploadId, this.filesToUpload[this.currentIndex].second)
        } else {
            this.listener?.onComplete()
        }
    }

    /**
     * An error leaves currentIndex unchanged and starts no further batch; the listener gets the
     * message or, when it is null, the generic string resource.
     */
    private fun handleError(error: String?) {
        error?.let {
            Timber.d(it)
        }

        this.listener?.onError(error ?: this.getStringFromResourceWrapper(R.string.common_something_went_wrong))
    }
}
