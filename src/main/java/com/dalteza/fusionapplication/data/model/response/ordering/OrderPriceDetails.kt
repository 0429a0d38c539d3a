package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * soldOutItems, promoDetails, pricing, costValues and taxDetails are lateinit, so reading one
 * unset throws. message stays null unless set.
 */
class OrderPriceDetails : Serializable {
	@c_2("sold_out")
	lateinit var soldOutItems: ArrayList<SoldOutDetail>
		private set

	@c_2("partially_sold_out")
	private var partiallySoldOutProducts: ArrayList<PartiallySoldOutDetail>? = null

	/**
	 * Stays false unless set.
	 */
	@c_2("canPlace")
	val canPlace: Boolean = false

	@c_2("promo")
	lateinit var promoDetails: OrderPromoDetails
		private set

	@c_2("cost")
	lateinit var pricing: OrderCostDetails
		private set

	@c_2("costUnformatted")
	lateinit var costValues: OrderCostValues
		private set

	@c_2("tax")
	lateinit var taxDetails: OrderTaxDetails
		private set

	@c_2("message")
	var message: String? = null
		private set
}
