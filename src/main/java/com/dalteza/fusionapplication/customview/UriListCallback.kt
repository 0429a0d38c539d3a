/*
 * Callback interface that passes a list of Uri values to its implementer.
 */
package com.dalteza.fusionapplication.customview

import android.net.Uri

interface UriListCallback {
    fun onUrisSelected(uris: ArrayList<Uri>)
}
