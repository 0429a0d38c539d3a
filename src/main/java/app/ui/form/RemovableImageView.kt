/*
 * Thumbnail that loads an image URI with Picasso into the bound ImageView. The image is resized to
 * a 50dp square, centre-cropped and given a 3dp border. A tap on the image or on its remove button
 * passes the same URI back to the caller's callback.
 */
package app.ui.form

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.format.ContextUtils
import app.image.BorderTransformation
import app.image.RotationTransformation
import com.dalteza.fusionapplication.utility.UiUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import com.dalteza.fusionapplication.databinding.RemovableImageBinding

class RemovableImageView(context: Context) : FrameLayout(context) {

    private val binding = RemovableImageBinding.inflate(LayoutInflater.from(context), this, true)

    fun showImage(uri: Uri, onRemoveClicked: (Uri) -> Unit) {
        // The dp values are converted to pixels and truncated to Int. For example, 3dp at density
        // 2.0 gives 6px.
        val borderWidth = UiUtils.dpToPx(3f, context).toInt()
        val transformationList = mutableListOf<Transformation>(
                BorderTransformation(borderWidth, 0)
        )

        // A rotation transformation is added only for URIs that ContextUtils does not report as
        // empty. It follows the border in the list, and Picasso applies transformations in list
        // order.
        if (!ContextUtils.isUriEmpty(uri)) {
            transformationList.add(RotationTransformation(uri, context))
        }

        Picasso.get()
                .load(uri)
                .resize(UiUtils.dpToPx(50f, context).toInt(), UiUtils.dpToPx(50f, context).toInt())
                .centerCrop()
                .transform(transformationList)
                .into(binding.imageView)
        // Both click targets call the same callback. Each showImage call replaces the listeners
        // set by the previous call.
        binding.imageView.setOnClickListener {
            onRemoveClicked(uri)
        }
        binding.removeButton.setOnClickListener {
            onRemoveClicked(uri)
        }
    }
}
