/*
 * Holds an order's tax settings: whether prices include tax, the tax name and a private percentage
 * rate.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderTaxDetails : Serializable {
	@SerializedName("taxInclusive")
	val taxInclusive: Boolean = false

	@SerializedName("taxName")
	lateinit var taxName: String
		private set

	@SerializedName("taxRatePerc")
	private val taxRatePercent: Float = 0f
}
