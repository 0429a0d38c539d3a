package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalteza.fusionapplication.databinding.ViewImageViewerBinding

/**
 * A full-size image shown over the screen; ExpandedImageTarget fills it and makes it visible once
 * the image has loaded. A tap closes it.
 */
class ImageViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val binding = ViewImageViewerBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        visibility = GONE
        setOnClickListener { visibility = GONE }
    }
}
