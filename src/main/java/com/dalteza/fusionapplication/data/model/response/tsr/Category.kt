/*
 * Holds one category and its subcategories, as Gson maps them from JSON keys, and copies it
 * through an Android Parcel. writeToParcel writes id, name and type as strings, then the
 * subcategory count, then each SubCategory's fields inline. createFromParcel reads them back in
 * exactly that order, so changing a field means changing both methods together.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("categoryID") val id: String,
        @SerializedName("categoryName") val name: String,
        @SerializedName("Type") private val type: String,
        @SerializedName("listOfSubCategory") val subCategories: List<SubCategory>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(type)
        // The count comes before the items so the reader knows how many SubCategory records
        // follow; with two subcategories the parcel holds 2 and then four strings.
        dest.writeInt(subCategories.size)
        for (subCategory in subCategories) {
            subCategory.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {

        override fun createFromParcel(parcel: Parcel): Category {

            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val type = parcel.readString()!!
            val size = parcel.readInt()
            val categories = ArrayList<SubCategory>(size)
            repeat(size) {
                categories.add(SubCategory.createFromParcel(parcel))
            }

            return Category(id, name, type, categories)
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }

}
