/*
 * A label, size and price triple; Parcelize generates the Parcelable code from the constructor
 * properties.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class Price(
        val label: String,
        val size: String,
        val price: Float
) : Parcelable, Serializable
