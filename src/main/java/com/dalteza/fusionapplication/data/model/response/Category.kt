/*
 * An id and label pair that is parcelled as an int followed by a string and read back in that
 * order.
 */
package com.dalteza.fusionapplication.data.model.response

import android.os.Parcel
import android.os.Parcelable

data class Category(val id: Int, val label: String) : Parcelable {

	constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeString(label)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The companion object itself is the Parcelable creator, so Category.CREATOR refers to this
	 * object.
	 */
	companion object CREATOR : Parcelable.Creator<Category> {
		override fun createFromParcel(parcel: Parcel): Category {
			return Category(parcel)
		}

		override fun newArray(size: Int): Array<Category?> {
			return arrayOfNulls(size)
		}
	}
}
