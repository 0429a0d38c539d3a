/*
 * Runs the event checkout's remote calls: loading saved cards, booking an event, recording policy
 * acceptance, finalising an event payment and pricing an ad-hoc order. Each call hands the
 * matching repository an anonymous ResponseCallback. Every success or error branch passes its
 * outcome to exactly one method of the CheckoutListener held in view. Results reach only a
 * listener that is set when the callback fires; otherwise they are dropped. A booking that ends in
 * a payment challenge carries its booking id, which checkPaymentStatus takes to finalise the
 * payment.
 */
package com.dalteza.fusionapplication.feature.events.checkout

import app.format.PaymentResults
import payment.handle
import app.format.identity
import com.dalteza.fusionapplication.common.base.BaseInteractor
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.request.PolicyRequestUnit
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse
import com.dalteza.fusionapplication.data.model.response.events.BookEventResponse
import com.dalteza.fusionapplication.data.policy.Policy
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.data.repository.PaymentDataSource
import com.dalteza.fusionapplication.data.repository.PolicyRepository
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.PaymentFeature
import com.dalteza.fusionapplication.data.model.ErrorResponse

class CheckoutInteractor(
    private val paymentRepository: PaymentDataSource,
    private val policyRepository: PolicyRepository,
    private val eventsRepository: EventRepository,
    private val adHocOrderRepository: AdHocOrderCostRepository
) : BaseInteractor() {

    /**
     * Receives every outcome. Because each callback uses a safe call, a null listener makes
     * results vanish without error.
     */
    var view: CheckoutListener? = null

    fun fetchCards() {
        paymentRepository.getStripeCardsAsync(object : ResponseCallback<List<CardModel>> {
            override fun onSuccess(response: List<CardModel>?) {
                // A null card list is treated as an empty one rather than as an error.
                view?.showCards(response ?: emptyList())
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showError(errorResponse.message)
            }
        })
    }

    fun bookEvent(data: Map<String, Any>) {
        eventsRepository.bookEvents(data, object : ResponseCallback<BookEventResponse> {
            override fun onSuccess(response: BookEventResponse?) {
                if (response != null) {
                    // The payment state decides the outcome. Success reports the booking id,
                    // failure gives a null message so the listener supplies its own text, pending
                    // becomes the unknown-provider case, and a challenge forwards its secret, key
                    // and account id with the booking id. The when is passed as an argument, so it
                    // is an expression and must cover every result subtype.
                    response.paymentState.handle { result ->
                        identity(
                            when (result) {
                                is PaymentResults.PaymentResult.PaymentSuccess -> view?.onEventBooked(response.bookingId)
                                is PaymentResults.PaymentResult.PaymentFailure -> view?.showError(null)
                                is PaymentResults.PaymentResult.PaymentPending -> view?.showUnknownPaymentProvider()
                                is PaymentResults.PaymentResult.PaymentChallenge ->
                                    view?.showPaymentChallenge(result.secret, result.key, result.accountId, response.bookingId)
                            }
                        )
                    }
                } else {
                    // A null body is treated as a failed booking with no message.
                    view?.showError(null)
                }

            }

            override fun onError(errorResponse: ErrorResponse) {
                // Only booking and finalising errors go to showPaymentError. Here the error's code
                // travels with the message.
                view?.showPaymentError(errorResponse.code, errorResponse.message)
            }
        })
    }

    /**
     * CheckoutPresenter implements this contract.
     */
    interface CheckoutListener {
        fun showCards(cards: List<CardModel>)
        fun onEventBooked(bookingId: String?)
        fun showPaymentError(code: Int?, message: String?)
        fun showError(message: String?)
        fun showAdHocOrderCost(item: AdHocOrderCostItem)
        fun showPaymentChallenge(secret: String, key: String, accountId: String, bookingId: String)
        fun showUnknownPaymentProvider()
        fun showGenericError()
        fun onTermsAccepted()
    }

    /**
     * Builds one PolicyRequestUnit per policy, in list order. An empty list is still sent. The
     * success body is ignored.
     */
    fun submitPolicies(policy: ArrayList<Policy>) {
        val policyRequestUnitList = arrayListOf<PolicyRequestUnit>()
        policy.forEach {
            policyRequestUnitList.add(PolicyRequestUnit(it))
        }
        policyRepository.setPolicyAcceptance(policyRequestUnitList, object : ResponseCallback<String> {
            override fun onSuccess(response: String?) {
                view?.onTermsAccepted()
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showError(errorResponse.message)
            }
        })
    }

    /**
     * Finalises under the EVENT payment feature for the given booking.
     */
    fun checkPaymentStatus(bookingId: String) {
        paymentRepository.finalisePaymentAsync(
            PaymentFeature.EVENT,
            bookingId,
            object : ResponseCallback<Any> {
                override fun onSuccess(code: Any?) {
                    // Any non-null body counts as success and reports the caller's booking id. A
                    // null body is a payment error with an empty message and no code.
                    if (code == null) {
                        view?.showPaymentError(null, "")
                    } else {
                        view?.onEventBooked(bookingId)
                    }
                }

                override fun onError(errorResponse: ErrorResponse) {
                    view?.showPaymentError(null, errorResponse.message)
                }

            })
    }

    fun fetchAdHocOrderCost(adHocOrderCostRequest: AdHocOrderCostRequest) {
        adHocOrderRepository.getAdHocOrderCost(adHocOrderCostRequest, object : ResponseCallback<AdHocOrderCostResponse> {
            override fun onSuccess(response: AdHocOrderCostResponse?) {
                // A null body is reported as a generic error, the same as a failed call.
                if (response != null) {
                    view?.showAdHocOrderCost(response.mapDataToAdHocOrderCost())
                }else{
                    view?.showGenericError()
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                view?.showGenericError()
            }
        })
    }
}
