package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2
import java.io.Serializable

/**
 * valid stays false unless set. value and message are lateinit and throw if read unset.
 */
class OrderPromoDetails : Serializable {
	@c_2("valid")
	val valid: Boolean = false

	@c_2("name")
	private lateinit var name: String

	@c_2("value")
	lateinit var value: String
		private set

	@c_2("message")
	lateinit var message: String
		private set
}
