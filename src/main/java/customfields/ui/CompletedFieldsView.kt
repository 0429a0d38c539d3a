/*
 * Renders one completed custom field as a vertical block: a title and header image from the
 * inflated layout, then one response row per option, then tappable thumbnails for uploaded files.
 * The second bindFields overload passes no header to the first, wraps its lambda in an
 * OnImageClickListener, and then fills the value text. That text is shown only when it is
 * non-empty.
 */
package customfields.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dalteza.fusionapplication.customview.customfields.qrscanner.CustomFieldListResponseView
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedFieldOption
import com.dalteza.fusionapplication.data.model.response.customfields.UploadedFileDetails
import com.dalteza.fusionapplication.databinding.CompletedFieldsViewBinding
import app.format.loadImage

class CompletedFieldsView(context: Context) : LinearLayout(context) {
    private val binding = CompletedFieldsViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    fun bindFields(
        title: String,
        headerUrl: String?,
        options: List<CompletedFieldOption>?,
        files: List<UploadedFileDetails>?,
        onImageClickListener: OnImageClickListener?
    ) {
        binding.title.text = title
        binding.headerImage.loadImage(headerUrl)

        // The cost column is decided once for all rows: with costs [0, 2.5] every row shows cost,
        // and a null option list gives false.
        val showCost = options?.any { it.cost != 0f } ?: false
        // Response rows are added to this LinearLayout itself, after the inflated binding content,
        // not to a binding container.
        options?.forEach { option ->
            addView(CustomFieldListResponseView(context).apply {
                bind(
                    option,
                    showCost
                )
            })
        }
        files?.forEach { f ->
            binding.imagesContainer.addView(ImageThumbnailView(context).apply {
                setImage(
                    f.url,
                    onImageClickListener?.let { { url -> it.onUrlClick(url) } } ?: {})
            })
        }

        // The container is hidden both for a null and for an empty file list.
        binding.imagesContainer.visibility = if (files?.isNotEmpty() == true) VISIBLE else GONE
    }

    /** The answered form of a field: its name, its value as text, and a tap on a file opens its URL. */
    fun bindFields(
        name: String,
        value: String,
        options: List<CompletedFieldOption>?,
        files: List<UploadedFileDetails>?,
        onDownloadClick: (String) -> Unit
    ) {
        bindFields(name, null, options, files, object : OnImageClickListener {
            override fun onUrlClick(url: String) = onDownloadClick(url)
        })
        binding.value.text = value
        binding.value.visibility = if (value.isEmpty()) GONE else VISIBLE
    }

    interface OnImageClickListener {
        fun onUrlClick(url: String)
    }
}
