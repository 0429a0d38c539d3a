/*
 * Carries the pricing check for an order: sold-out entries, whether it can be placed, the promo
 * result, formatted and numeric costs, tax details and an optional message.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderPriceDetails : Serializable {
	@SerializedName("sold_out")
	lateinit var soldOutItems: ArrayList<SoldOutDetail>
		private set

	@SerializedName("partially_sold_out")
	private var partiallySoldOutProducts: ArrayList<PartiallySoldOutDetail>? = null

	/**
	 * Stays false when the JSON omits "canPlace".
	 */
	@SerializedName("canPlace")
	val canPlace: Boolean = false

	@SerializedName("promo")
	lateinit var promoDetails: OrderPromoDetails
		private set

	@SerializedName("cost")
	lateinit var pricing: OrderCostDetails
		private set

	/**
	 * Numeric counterpart of pricing, read from "costUnformatted".
	 */
	@SerializedName("costUnformatted")
	lateinit var costValues: OrderCostValues
		private set

	@SerializedName("tax")
	lateinit var taxDetails: OrderTaxDetails
		private set

	@SerializedName("message")
	var message: String? = null
		private set
}
