/*
 * Holds an order's cost lines as display strings, under the same JSON keys that OrderCostValues
 * reads as numbers.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderCostDetails : Serializable {
	@SerializedName("subtotal")
	lateinit var subtotal: String
		private set

	@SerializedName("delivery")
	lateinit var delivery: String
		private set

	@SerializedName("promoDiscount")
	lateinit var promoDiscount: String
		private set

	@SerializedName("tax")
	lateinit var tax: String
		private set

	/**
	 * Read from "gratuity_amount" but exposed as tip.
	 */
	@SerializedName("gratuity_amount")
	lateinit var tip: String
		private set

	@SerializedName("total")
	lateinit var total: String
		private set
}
