/*
 * Sends a PIN to DallanexRepository for validation and reports the result to one registered
 * Callback. A response arrives later through ResponseCallback and is turned into onPinValidated
 * with the response's valid flag, or into onPinError.
 */
package com.dalteza.fusionapplication.feature.dallanex.pin_entry

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.request.dallanex.ValidatePINRequest
import com.dalteza.fusionapplication.data.model.response.dallanex.ValidatePINResponse
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse

class PinInteractor(private val dallanexRepository: DallanexRepository) : BaseInteractor() {

    interface Callback {
        fun onPinValidated(valid: Boolean)
        fun onPinError(errorMessage: String)
    }

    /**
     * Only one listener is kept, and a later set replaces it. If none is set, results are dropped.
     */
    private var callbackListener: Callback? = null

    fun setCallbackListener(callbackListener: Callback) {
        this.callbackListener = callbackListener
    }

    fun validatePin(pin: String) {
        // The PIN is wrapped in a ValidatePINRequest, and the answer comes only through the
        // callback object below.
        dallanexRepository.validatePin(ValidatePINRequest(pin), object : ResponseCallback<ValidatePINResponse> {
            override fun onSuccess(response: ValidatePINResponse?) {
                // A null response, or an error without a message, is reported as an error with an
                // empty message.
                if (response != null) {
                    callbackListener?.onPinValidated(response.valid)
                } else {
                    callbackListener?.onPinError("")
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                callbackListener?.onPinError(errorResponse.message ?: "")
            }
        })
    }
}
