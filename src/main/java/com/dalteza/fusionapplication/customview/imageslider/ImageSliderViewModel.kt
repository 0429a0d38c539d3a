package com.dalteza.fusionapplication.customview.imageslider

import java.io.Serializable

/**
 * The pictures an ImageSlider pages through, one Image per URL in the order given; a null list
 * gives no images.
 */
class ImageSliderViewModel(imageUrls: List<String>?) : Serializable {

    class Image(@JvmField val imageURL: String) : Serializable

    @JvmField
    val images: List<Image> = imageUrls.orEmpty().map { Image(it) }
}
