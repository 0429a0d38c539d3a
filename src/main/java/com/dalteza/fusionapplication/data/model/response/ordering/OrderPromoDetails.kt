/*
 * Holds the outcome of applying a promo code: validity, value and message, with valid left false
 * when absent.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderPromoDetails : Serializable {
	@SerializedName("valid")
	val valid: Boolean = false

	@SerializedName("name")
	private lateinit var name: String

	@SerializedName("value")
	lateinit var value: String
		private set

	@SerializedName("message")
	lateinit var message: String
		private set
}
