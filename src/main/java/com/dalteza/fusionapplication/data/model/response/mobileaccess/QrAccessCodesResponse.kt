package com.dalteza.fusionapplication.data.model.response.mobileaccess

import app.accesscode.AccessCode
import dh.c_2

/**
 * A data class, so equality follows the codes list element by element.
 */
data class QrAccessCodesResponse(
	@c_2("codes") val codes: List<AccessCode>,
)
