/*
 * Models one option group of a product, holding its select type, its id and its list of Item
 * choices as read by Gson.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Option : Serializable {
	@SerializedName("select_type")
	lateinit var selectType: SelectType
		private set

	@SerializedName("Items")
	lateinit var items: ArrayList<Item>
		private set

	@SerializedName("option_id")
	lateinit var optionId: String
		private set

	/**
	 * Filled from the capitalised JSON key "Description", like "Items" above, not from a key named
	 * after the property.
	 */
	@SerializedName("Description")
	lateinit var categoryName: String
		private set

	override fun toString(): String {
		return "Option(categoryName=$categoryName, optionId=$optionId, selectType=$selectType, items=$items)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Option) return false

		if (categoryName != other.categoryName) return false
		if (optionId != other.optionId) return false
		if (selectType != other.selectType) return false
		// List equality calls Item.equals element by element and in order.
		if (items != other.items) return false

		return true
	}

	override fun hashCode(): Int {
		var result = categoryName.hashCode()
		result = 31 * result + optionId.hashCode()
		result = 31 * result + selectType.hashCode()
		result = 31 * result + items.hashCode()
		return result
	}
}
