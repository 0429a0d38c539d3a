/*
 * Shows one uploaded image as a thumbnail with rounded corners and calls back with its URL when it
 * is tapped.
 */
package customfields.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.ImageThumbnailViewBinding
import app.format.loadTransformedImage
import app.image.CornerRadiusTransformation

class ImageThumbnailView(context: Context) : FrameLayout(context) {
    private val binding = ImageThumbnailViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setImage(url: String, onImageClicked: (String) -> Unit) {
        val cardRadius = 3f // radius in dp
        // The 3dp radius is converted to pixels so the corners look the same at every screen
        // density, then truncated to an Int for the transformation.
        val cardCornerRadius = UiUtils.dpAsPixelValue(cardRadius, context).toFloat()
        binding.imageThumbnail.loadTransformedImage(
            url = url,
            transformation = CornerRadiusTransformation(cardCornerRadius.toInt(), 0)
        )
        // The lambda captures the same url that was loaded, so the callback gets the image that
        // was tapped.
        binding.imageThumbnail.setOnClickListener { onImageClicked(url) }
    }
}
