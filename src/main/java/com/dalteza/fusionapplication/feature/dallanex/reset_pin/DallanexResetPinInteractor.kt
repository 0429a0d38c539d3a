/*
 * Calls DallanexRepository.getPin and forwards the outcome to the one registered ResetPinListener.
 * A success passes on the response's success flag and an error passes on its message. A callback
 * that arrives while no listener is set is discarded.
 */
package com.dalteza.fusionapplication.feature.dallanex.reset_pin

import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.dallanex.GetPinResponse
import com.dalteza.fusionapplication.data.repository.DallanexRepository
import com.dalteza.fusionapplication.data.model.ErrorResponse

class DallanexResetPinInteractor(private val dallanexRepository: DallanexRepository) : BaseInteractor() {

    /**
     * Stays null until setListener is called; a later call replaces the earlier listener.
     */
    private var listener: ResetPinListener? = null

    /**
     * Requests the PIN from the repository and reports the result to the listener
     */
    fun fetchPinStatus() {
        dallanexRepository.getPin(object : ResponseCallback<GetPinResponse> {
            override fun onSuccess(response: GetPinResponse?) {
                // If the response or its success flag is null, nothing is reported and the
                // listener gets no call.
                listener?.let { l ->
                    response?.success?.let { l.onResetResult(it) }
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                // If the error has no message, the elvis return leaves onError without calling the
                // listener.
                listener?.let { l ->
                    l.onResetError(errorResponse.message ?: return)
                }
            }

        })
    }

    fun setListener(listener: ResetPinListener) {
        this.listener = listener
    }

    interface ResetPinListener {
        fun onResetResult(success: Boolean)
        fun onResetError(error: String)
    }
}
