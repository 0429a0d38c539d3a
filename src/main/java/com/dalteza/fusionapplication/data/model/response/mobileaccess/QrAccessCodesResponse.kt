package com.dalteza.fusionapplication.data.model.response.mobileaccess

import app.accesscode.AccessCode
import com.google.gson.annotations.SerializedName

/**
 * Wraps the list of AccessCode entries read from the JSON "codes" field.
 */
data class QrAccessCodesResponse(
	@SerializedName("codes") val codes: List<AccessCode>,
)
