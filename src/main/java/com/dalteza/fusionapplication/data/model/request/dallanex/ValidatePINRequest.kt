/*
 * Holds one PIN string as the only request field.
 */
package com.dalteza.fusionapplication.data.model.request.dallanex

data class ValidatePINRequest(
	val pin: String
)
