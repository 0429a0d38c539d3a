/*
 * A name and quantity pair, both stored as strings, that CaptureFieldsModel writes as its list
 * items.
 */
package com.dalteza.fusionapplication.data.model.request.adhocorder

import android.os.Parcel
import android.os.Parcelable

data class CaptureFieldsOption(
	val name: String,
	val quantity: String
) : Parcelable {

	/**
	 * Reads must follow the write order, name then quantity; each read asserts non-null, so a
	 * missing string throws here.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(name)
		parcel.writeString(quantity)
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CaptureFieldsOption> = object : Parcelable.Creator<CaptureFieldsOption> {
			override fun createFromParcel(parcel: Parcel) = CaptureFieldsOption(parcel)

			override fun newArray(size: Int) = arrayOfNulls<CaptureFieldsOption>(size)
		}
	}
}
