package com.dalteza.fusionapplication.data.model.response.ordering

/**
 * orderId may be null. As a data class, equality follows it.
 */
data class OrderPlaced(
	val orderId: String?
)
