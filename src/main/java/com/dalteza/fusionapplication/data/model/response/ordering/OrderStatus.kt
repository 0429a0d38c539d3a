/*
 * Lists the order states, each bound by Gson to its lowercase JSON string; PENDING is matched from
 * "pending acceptance".
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName

enum class OrderStatus {

	@SerializedName("received")
	RECEIVED,

	@SerializedName("cancelled")
	CANCELLED,

	@SerializedName("pending acceptance")
	PENDING,

	@SerializedName("rejected")
	REJECTED,

	@SerializedName("refunded")
	REFUNDED,

	@SerializedName("complete")
	COMPLETE,

	@SerializedName("preparing")
	PREPARING,

	@SerializedName("paid")
	PAID
}
