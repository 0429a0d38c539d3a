/*
 * Takes an image loaded by Picasso and shows it in an expanded viewer, scaled to a size worked out
 * from dimension resources and the viewer's layout. The viewer is made visible and the image
 * view's height is set to the scaled bitmap's. Preparing and failed loads change nothing.
 */
package com.dalteza.fusionapplication.customview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import app.format.ContextUtils
import com.aberdeenstandard.bcnfira.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ExpandedImageTarget(private val viewer: ImageViewer) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        // A portrait bitmap is sized from the parent's height minus margin, close size and offset
        // at both ends, e.g. 2000 - (30 + 60 + 10) * 2 = 1800. Any other bitmap, square ones
        // included, uses the root's width minus two margins, e.g. 1080 - 60 = 1020.
        val margin = viewer.resources.getDimension(R.dimen.event_scan_image_margin).toInt()
        val offset = viewer.resources.getDimension(R.dimen.event_scan_close_margin).toInt()
        val closeSize = viewer.resources.getDimension(R.dimen.event_scan_close_size).toInt()
        // Portrait images are fitted to the available height, leaving room for the close button
        val size = if (bitmap.height > bitmap.width) {
            ((viewer.binding.root.parent as? View ?: viewer.binding.root).height - (margin + closeSize + offset) * 2)
        } else viewer.binding.root.width - margin * 2
        val scaleBitmap = ContextUtils.scaleBitmap(bitmap, size, true)
        viewer.binding.expandedImage.setImageBitmap(scaleBitmap)
        viewer.visibility = View.VISIBLE
        viewer.binding.expandedImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = scaleBitmap.height
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
    }
}
