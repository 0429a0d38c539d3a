/*
 * Carries a success flag, false by default, on top of BaseResponse.
 */
package com.dalteza.fusionapplication.data.model.response.dallanex

import com.dalteza.fusionapplication.data.model.BaseResponse

data class GetPinResponse(val success: Boolean = false) : BaseResponse()
