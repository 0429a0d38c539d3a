/*
 * Sits between the checkout screen and CheckoutInteractor. Screen actions such as loading cards,
 * booking or submitting policies first show loading and then call the interactor. Results return
 * through the CheckoutListener overrides, which usually hide loading and pass the result on to
 * CheckoutView. Choosing a card also updates the card id stored in AppPreferences, so the card
 * shown becomes the saved default.
 */
package com.dalteza.fusionapplication.feature.events.checkout

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest
import com.dalteza.fusionapplication.data.model.request.adhocorder.CaptureFieldsModel
import com.dalteza.fusionapplication.data.policy.Policy
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod

class CheckoutPresenter(
    private val interactor: CheckoutInteractor,
    private val sharedPrefs: AppPreferences,
    private val resourceWrapper: ResourceWrapper
) : BasePresenter(), CheckoutInteractor.CheckoutListener {

    /**
     * Nullable, so results arriving with no screen attached are ignored.
     */
    var view: CheckoutView? = null

    fun loadCards() {
        view?.showLoading()
        interactor.fetchCards()
    }

    override fun showCards(cards: List<CardModel>) {
        view?.hideLoading()
        val defaultCardId = sharedPrefs.getCardId()
        // With cards A and B, a stored id of B selects B. A stored id of C, or none, selects A. An
        // empty list presents nothing and leaves the stored id unchanged.
        val selectedCard = if (cards.any { it.cardId == defaultCardId }) {
            cards.first { it.cardId == defaultCardId }
        } else {
            cards.firstOrNull()
        }

        selectedCard?.let {
            // Saving here makes a fallback first card the new default.
            sharedPrefs.saveCardId(it.cardId)
            view?.presentCard(PaymentMethod.CardMethod(it.cardId, it.last4, it.brand))
        }
    }

    fun bookEvent(payLoadingData: Map<String, Any>) {
        view?.showLoading()
        interactor.bookEvent(payLoadingData)
    }

    override fun onEventBooked(bookingId: String?) {
        view?.hideLoading()
        view?.eventBookedSuccessfully(bookingId)
    }

    override fun showPaymentError(code: Int?, message: String?) {
        view?.hideLoading()
        view?.onShowPaymentError(code, message)
    }

    override fun showError(message: String?) {
        view?.hideLoading()
        // A null message, as sent for a failed or empty booking, becomes the localized generic
        // text.
        view?.showError(message ?: resourceWrapper.getString(R.string.common_something_went_wrong))
    }

    override fun showPaymentChallenge(secret: String, key: String, accountId: String, bookingId: String) {
        view?.presentPaymentChallenge(secret, key, accountId, bookingId)
    }

    override fun showUnknownPaymentProvider() {
        view?.hideLoading()
        view?.presentUnknownPaymentProvider()
    }

    fun checkPaymentStatus(bookingId: String) {
        interactor.checkPaymentStatus(bookingId)
    }

    fun submitAdHocOrder(payLoadData: Map<String, Any>){
        val adHocOrderCostRequest = AdHocOrderCostRequest()
        adHocOrderCostRequest.orderType = AdHocOrderCostRequest.EVENT_REQUEST
        // capture_fields and session_time use non-null casts, so a missing key or a wrong type
        // throws here. eventid and sessionid may be absent. The cost arrives later through
        // showAdHocOrderCost or showGenericError.
        adHocOrderCostRequest.captureFields = payLoadData["capture_fields"] as ArrayList<CaptureFieldsModel>
        adHocOrderCostRequest.eventId = payLoadData["eventid"] as String?
        adHocOrderCostRequest.sessionId = payLoadData["sessionid"] as String?
        adHocOrderCostRequest.sessionTime = payLoadData["session_time"] as String
        interactor.fetchAdHocOrderCost(adHocOrderCostRequest)
    }

    /**
     * Besides these methods, the screen must provide the BaseView methods called here:
     * showLoading, hideLoading and showError.
     */
    interface CheckoutView : BaseView {
        fun presentCard(card: PaymentMethod.CardMethod)
        fun eventBookedSuccessfully(bookingId: String?)
        fun onShowPaymentError(code: Int?, message: String?)
        fun updatePrices(prices: AdHocOrderCostItem)
        fun presentPaymentChallenge(secret: String, key: String, accountId: String, bookingId: String?)
        fun presentUnknownPaymentProvider()
        fun onTnCsAccepted()
    }

    override fun onTermsAccepted() {
        view?.onTnCsAccepted()
    }

    override fun showAdHocOrderCost(item: AdHocOrderCostItem) {
        view?.hideLoading()
        view?.updatePrices(item)
    }

    override fun showGenericError() {
        view?.hideLoading()
        // Uses the showError overload that takes a string resource id rather than text.
        view?.showError(R.string.generic_error_message)
    }

    /**
     * The outcome returns through onTermsAccepted or showError.
     */
    fun submitPolicies(policies: ArrayList<Policy>){
        view?.showLoading()
        interactor.submitPolicies(policies)
    }


}
