/*
 * Carries one captured field (an id, an optional value, optional option entries and optional file
 * ids) and moves it through an Android Parcel. writeToParcel and the Parcel constructor must visit
 * the fields in the same order: id, value, then each list as a 0/1 presence flag followed by its
 * size and items. Option items use CaptureFieldsOption's own parcel layout.
 */
package com.dalteza.fusionapplication.data.model.request.adhocorder

import android.os.Parcel
import android.os.Parcelable

data class CaptureFieldsModel(
	val id: String,
	val value: String?,
	val options: List<CaptureFieldsOption>?,
	val files: List<Long>? = null
) : Parcelable {

	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString(),
		if (parcel.readInt() == 0) null else mutableListOf<CaptureFieldsOption>().apply {
			repeat(parcel.readInt()) { add(CaptureFieldsOption.CREATOR.createFromParcel(parcel)) }
		},
		if (parcel.readInt() == 0) null else mutableListOf<Long>().apply {
			repeat(parcel.readInt()) { add(parcel.readLong()) }
		}
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(value)
		// This int is a presence flag, not the list length; the real size is written next only
		// when the list is non-null.
		val listSize = if (options == null) 0 else 1
		parcel.writeInt(listSize)
		if (options != null) {
			parcel.writeInt(options.size)
			options.forEach { it.writeToParcel(parcel, flags) }
		}

		val fileListSize = if (files == null) 0 else 1
		parcel.writeInt(fileListSize)
		if (files != null) {
			parcel.writeInt(files.size)
			files.forEach { parcel.writeLong(it) }
		}
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CaptureFieldsModel> = object : Parcelable.Creator<CaptureFieldsModel> {
			override fun createFromParcel(parcel: Parcel) = CaptureFieldsModel(parcel)

			override fun newArray(size: Int) = arrayOfNulls<CaptureFieldsModel>(size)
		}
	}
}
