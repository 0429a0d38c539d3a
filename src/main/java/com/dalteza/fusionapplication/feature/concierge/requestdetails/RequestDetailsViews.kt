package com.dalteza.fusionapplication.feature.concierge.requestdetails

import com.dalteza.fusionapplication.customview.AdjustableImageHeaderView
import com.dalteza.fusionapplication.customview.ExpandedImageTarget
import com.dalteza.fusionapplication.customview.ImageViewer
import com.squareup.picasso.Picasso

// The call forms the request details screen uses on the shared header and image views.

/** The service's picture with its title over it. */
fun AdjustableImageHeaderView.bind(imageUrl: String?, title: String?) = setup(title, null, imageUrl)

/** Opens the image at url full size; the target is kept on the viewer, as Picasso holds targets weakly. */
fun ImageViewer.displayImage(url: String) {
    val target = ExpandedImageTarget(this)
    tag = target
    Picasso.get().load(url).into(target)
}
