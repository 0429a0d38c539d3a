package com.dalteza.fusionapplication.customview.formfields

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalteza.fusionapplication.utility.UiUtils

/**
 * Form field holding the images the user picked (ImageListenerAdapter hands them in); each is
 * shown as a thumbnail in a row.
 */
class ImageFormFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val images = ArrayList<Uri>()

    init {
        orientation = HORIZONTAL
    }

    fun addImages(uris: ArrayList<Uri>) {
        val size = UiUtils.dpToPx(64f, context).toInt()
        uris.forEach { uri ->
            images.add(uri)
            addView(ImageView(context).apply {
                layoutParams = LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageURI(uri)
            })
        }
    }
}
