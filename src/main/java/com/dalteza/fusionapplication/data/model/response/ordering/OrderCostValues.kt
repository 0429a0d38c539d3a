package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * Float form of OrderCostDetails. Each amount stays 0f unless set.
 */
class OrderCostValues : Serializable {
	@c_2("subtotal")
	val subtotal: Float = 0f

	@c_2("delivery")
	val delivery: Float = 0f

	@c_2("promoDiscount")
	val promoDiscount: Float = 0f

	@c_2("tax")
	val tax: Float = 0f

	@c_2("gratuity_amount")
	val tip: Float = 0f

	@c_2("total")
	val total: Float = 0f
}
