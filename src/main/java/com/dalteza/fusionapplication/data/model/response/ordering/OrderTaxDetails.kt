package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * taxInclusive stays false unless set. taxName is lateinit and throws if read unset.
 */
class OrderTaxDetails : Serializable {
	@c_2("taxInclusive")
	val taxInclusive: Boolean = false

	@c_2("taxName")
	lateinit var taxName: String
		private set

	@c_2("taxRatePerc")
	private val taxRatePercent: Float = 0f
}
