package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * Amounts are held as strings. OrderCostValues carries the same six entries as Floats.
 */
class OrderCostDetails : Serializable {
	@c_2("subtotal")
	lateinit var subtotal: String
		private set

	@c_2("delivery")
	lateinit var delivery: String
		private set

	@c_2("promoDiscount")
	lateinit var promoDiscount: String
		private set

	@c_2("tax")
	lateinit var tax: String
		private set

	@c_2("gratuity_amount")
	lateinit var tip: String
		private set

	@c_2("total")
	lateinit var total: String
		private set
}
