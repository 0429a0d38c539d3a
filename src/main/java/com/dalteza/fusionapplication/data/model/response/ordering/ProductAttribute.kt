/*
 * Parcelize still writes the private id to the Parcel, although no code outside can read it.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
class ProductAttribute(
        private val id: String?,
        val name: String?,
        val value: String?
) : Parcelable, Serializable
