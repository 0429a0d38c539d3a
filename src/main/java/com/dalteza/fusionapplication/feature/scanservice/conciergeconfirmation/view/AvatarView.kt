package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.format.loadImage

/** The customer's picture on the scan confirmation screen; shown once a picture is loaded. */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun loadAvatar(url: String?) {
        visibility = if (url.isNullOrBlank()) GONE else VISIBLE
        loadImage(url)
    }
}
