/*
 * Runs a two-step card-adding flow and publishes each step's outcome through one shared LiveData.
 * createPaymentMethod fetches setup details (secret, key, numeric id), and confirmPaymentMethod
 * sends an id plus card fields and reports the confirmed card id. Each call sets Loading at once,
 * then launches a viewModelScope coroutine that replaces it with Success or Error. Repository
 * failures and rejected responses become Resource.Error wrapping an AddCardError.
 */
package com.dalteza.fusionapplication.feature.payment.addcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.repository.PaymentDataSource
import com.dalteza.fusionapplication.data.model.Resource
import kotlinx.coroutines.launch

class AddCardViewModel(private val paymentRepository: PaymentDataSource) : ViewModel() {

    sealed class PaymentCardState {
        data class SetupDetails(val secret: String?, val key: String?, val id: Int) : PaymentCardState()
        data class ConfirmedDetails(val id: String) : PaymentCardState()
    }

    /**
     * Extending Throwable lets each error carry an optional message; UnknownPaymentProvider always
     * has none.
     */
    sealed class AddCardError(message: String?) : Throwable(message) {
        data class GenericError(override val message: String?) : AddCardError(message)
        object UnknownPaymentProvider : AddCardError(null)
    }

    /**
     * Both calls write here, so the latest finished call's result overwrites the earlier one;
     * getState exposes it read-only.
     */
    private val state = MutableLiveData<Resource<PaymentCardState>>()
    fun getState(): LiveData<Resource<PaymentCardState>> = state

    fun createPaymentMethod() {
        // Uses setValue, so this must run on the main thread, as the coroutine writes later do.
        state.value = Resource.Loading()

        viewModelScope.launch {
            val res = paymentRepository.createPaymentMethod()
            state.value = when (res) {
                is HostApi.Result.Success -> {
                    val resp = res.value
                    // A missing provider cannot be set up
                    if (resp.provider == null) {
                        Resource.Error(AddCardError.UnknownPaymentProvider)
                    } else {
                        Resource.Success(PaymentCardState.SetupDetails(resp.providerDetails.secret, resp.providerDetails.key, resp.id ))
                    }
                }

                is HostApi.Result.Failure -> {
                    Resource.Error(AddCardError.GenericError(res.reason.message))
                }
            }
        }
    }

    fun confirmPaymentMethod(id: Int, card: Map<String, String>) {
        state.value = Resource.Loading()

        viewModelScope.launch {
            val res = paymentRepository.confirmPaymentMethod(id, card)
            state.value = when (res) {
                is HostApi.Result.Success -> {
                    val resp = res.value
                    // A duplicate card is reported as GenericError(null), which observers cannot
                    // tell apart from a failure without a message.
                    if (resp.card.duplicate) {
                        Resource.Error(AddCardError.GenericError(null))
                    } else {
                        Resource.Success(PaymentCardState.ConfirmedDetails(resp.card.id))
                    }
                }

                is HostApi.Result.Failure -> {
                    Resource.Error(AddCardError.GenericError(res.reason.message))
                }
            }
        }
    }
}
