/*
 * Passes each list of selected image Uris from a UriListCallback straight to the
 * ImageFormFieldView's addImages.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.net.Uri
import com.dalteza.fusionapplication.customview.UriListCallback

class ImageListenerAdapter(private val imageFormField: ImageFormFieldView): UriListCallback {
    override fun onUrisSelected(imageUris: ArrayList<Uri>) {
        this.imageFormField.addImages(imageUris)
    }
}
