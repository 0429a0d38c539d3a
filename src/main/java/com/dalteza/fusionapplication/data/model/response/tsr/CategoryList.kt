/*
 * Holds the request and issue category lists, which Gson reads from the keys Request and Issue,
 * and parcels them as two runs of Category records, each led by its size. The reader consumes the
 * whole request run before it reads the issue count, so the two write loops and the two read loops
 * must stay in the same order.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryList(
        @SerializedName("Request") val requestCategories: List<Category>,
        @SerializedName("Issue") val issueCategories: List<Category>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(requestCategories.size)
        for (category in requestCategories) {
            category.writeToParcel(dest, flags)
        }
        dest.writeInt(issueCategories.size)
        for (category in issueCategories) {
            category.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryList> {
        override fun createFromParcel(parcel: Parcel): CategoryList {

            val requestSize = parcel.readInt()
            val requestCategories = ArrayList<Category>(requestSize)
            repeat(requestSize) {
                requestCategories.add(Category.createFromParcel(parcel))
            }
            // This int is read at the right offset only if the loop above read exactly requestSize
            // categories; an empty request list leaves a count of 0 and goes straight to here.
            val issueSize = parcel.readInt()
            val issueCategories = ArrayList<Category>(issueSize)
            repeat(issueSize) {
                issueCategories.add(Category.createFromParcel(parcel))
            }

            return CategoryList(requestCategories, issueCategories)
        }

        override fun newArray(size: Int): Array<CategoryList?> {
            return arrayOfNulls(size)
        }
    }
}
