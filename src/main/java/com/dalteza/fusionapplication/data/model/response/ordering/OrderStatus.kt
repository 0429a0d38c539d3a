package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

enum class OrderStatus {

	@c_2("received")
	RECEIVED,

	@c_2("cancelled")
	CANCELLED,

	/**
	 * The only tag with a space, and it does not match the constant's name.
	 */
	@c_2("pending acceptance")
	PENDING,

	@c_2("rejected")
	REJECTED,

	@c_2("refunded")
	REFUNDED,

	@c_2("complete")
	COMPLETE,

	@c_2("preparing")
	PREPARING,

	@c_2("paid")
	PAID
}
