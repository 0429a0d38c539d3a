/*
 * Models one selectable choice within a product option, filled by Gson from the annotated JSON
 * keys. The selected and sold-out flags arrive as strings, not booleans.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Item : Serializable {
	@SerializedName("is_default_selected")
	lateinit var isSelected: String

	@SerializedName("option_name")
	lateinit var optionName: String
		private set

	@SerializedName("sold_out")
	lateinit var soldOut: String

	@SerializedName("sold_out_text")
	lateinit var soldOutText: String
		private set

	/**
	 * Keeps 0f when the JSON omits price_adjustment, since Gson calls the class's no-argument
	 * constructor.
	 */
	@SerializedName("price_adjustment")
	val priceAdjusted: Float = 0f

	@SerializedName("product_option_id")
	lateinit var productOptionId: String
		private set

	override fun toString(): String {
		return "Item(isSelected=$isSelected, optionName=$optionName, soldOut=$soldOut, soldOutText=$soldOutText, priceAdjusted=$priceAdjusted, productOptionId=$productOptionId)"
	}

	/**
	 * Compares all six fields. hashCode below mixes the same fields with factor 31, so equal items
	 * hash alike, and both throw if a lateinit field was never filled.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Item) return false

		if (isSelected != other.isSelected) return false
		if (optionName != other.optionName) return false
		if (soldOut != other.soldOut) return false
		if (soldOutText != other.soldOutText) return false
		if (priceAdjusted != other.priceAdjusted) return false
		if (productOptionId != other.productOptionId) return false

		return true
	}

	override fun hashCode(): Int {
		var result = isSelected.hashCode()
		result = 31 * result + optionName.hashCode()
		result = 31 * result + soldOut.hashCode()
		result = 31 * result + soldOutText.hashCode()
		result = 31 * result + priceAdjusted.hashCode()
		result = 31 * result + productOptionId.hashCode()
		return result
	}
}
