/*
 * Holds the numeric cost lines of an order. Each stays 0f when its key is absent from the JSON.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderCostValues : Serializable {
	@SerializedName("subtotal")
	val subtotal: Float = 0f

	@SerializedName("delivery")
	val delivery: Float = 0f

	@SerializedName("promoDiscount")
	val promoDiscount: Float = 0f

	@SerializedName("tax")
	val tax: Float = 0f

	@SerializedName("gratuity_amount")
	val tip: Float = 0f

	@SerializedName("total")
	val total: Float = 0f
}
