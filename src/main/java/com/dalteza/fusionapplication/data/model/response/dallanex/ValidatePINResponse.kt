/*
 * Holds the single boolean valid, read from a PIN check reply.
 */
package com.dalteza.fusionapplication.data.model.response.dallanex

data class ValidatePINResponse(val valid: Boolean)
