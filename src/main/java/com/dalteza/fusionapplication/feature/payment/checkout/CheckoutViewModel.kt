/*
 * Two LiveData carry state to the screen: the chosen payment method and the booking result.
 * loadDefaultMethod fills the method from the offered payment types, or from the first saved card
 * when cards are offered, without overwriting a method already set. book resolves the method,
 * builds a BookSpaceRequest and sends it; booking moves to Loading and then to Success with the
 * booking id or to Error. The response's paymentState picks the outcome: immediate success,
 * finalise for a challenged payment, or an error.
 */
package com.dalteza.fusionapplication.feature.payment.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.PaymentResults.PaymentResult
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookSpaceResponse
import com.dalteza.fusionapplication.data.repository.PaymentRepository
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.payment.PaymentFeature
import com.dalteza.fusionapplication.feature.payment.checkout.model.NoPaymentMethod
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import kotlinx.coroutines.launch
import payment.handle

/**
 * Checkout of a priced space booking: the payment method (a saved card, or pay later where the
 * space offers it), then bookSpace with the priced cost. A card payment the host still has to
 * confirm is finalised (finalisePayment); it stays unpaid unless the host confirms it.
 */
class CheckoutViewModel(
    private val sharedSpaceRepository: SharedSpaceRepository,
    private val paymentRepository: PaymentRepository,
    private val preferences: AppPreferences,
    private val resources: ResourceProvider,
    private val dateFormats: DateFormats
) : ViewModel() {

    /**
     * Null means no method is chosen yet.
     */
    private val method = MutableLiveData<PaymentMethod?>()
    private val booking = MutableLiveData<Resource<String>>()

    fun paymentMethod(): LiveData<PaymentMethod?> = method
    fun bookingResult(): LiveData<Resource<String>> = booking

    fun selectMethod(paymentMethod: PaymentMethod?) {
        method.value = paymentMethod
    }

    /** Picks the first saved card when cards are offered, else pay later. */
    fun loadDefaultMethod(options: List<PaymentType>) {
        // A method that is already set is kept, so repeat calls do not replace the user's choice.
        if (method.value != null) return
        if (PaymentType.CARD !in options) {
            // Options [LATER] give PayLaterMethod; options with neither CARD nor LATER give null.
            method.value = if (PaymentType.LATER in options) PaymentMethod.PayLaterMethod else null
            return
        }
        viewModelScope.launch {
            val result = paymentRepository.getStripeCards()
            // Checked again because the user may pick a method while the cards are being fetched.
            if (method.value == null) {
                // With options [CARD, LATER], a failed fetch or an empty card list gives
                // PayLaterMethod; with [CARD] alone, it gives null.
                method.value = (result as? HostApi.Result.Success)?.value?.firstOrNull()
                    ?.let { PaymentMethod.CardMethod(it.cardId, it.last4, it.brand) }
                    ?: if (PaymentType.LATER in options) PaymentMethod.PayLaterMethod else null
            }
        }
    }

    fun book(info: CheckoutInfo.SpacesCheckoutInfo, price: AdHocOrderCostItem?) {
        // Nothing to pay: no method is needed.
        val chosen = method.value ?: if ((price?.totalCost ?: 0.0) <= 0.0) PaymentMethod.PayLaterMethod else run {
            booking.value = Resource.Error(NoPaymentMethod())
            return
        }
        val request = BookSpaceRequest().apply {
            spaceId = info.spaceId
            selectedDate = info.selectedDate
            startTime = info.startTime
            durationInMinutes = info.durationInMinutes
            numberOfAttendees = info.numberOfAttendees
            // A total of 25.0 is sent as "25.0"; with no price, the total is null.
            totalCost = price?.totalCost?.toString()
            captureFields = info.captureFields
            if (chosen is PaymentMethod.CardMethod) {
                setPaymentMethod(BookSpaceRequest.PaymentMethod.NOW)
                // A card id that is not numeric leaves cardId null.
                cardId = chosen.id.toIntOrNull()
            } else {
                // Any method other than a card, including pay later, is sent as BOOK_NOW.
                setPaymentMethod(BookSpaceRequest.PaymentMethod.BOOK_NOW)
            }
        }
        // Loading is set before the call, so the screen shows progress while bookSpace runs.
        booking.value = Resource.Loading()
        sharedSpaceRepository.bookSpace(request, object : ResponseCallback<BookSpaceResponse> {
            override fun onSuccess(response: BookSpaceResponse?) {
                // A null response body is reported as the generic error.
                if (response == null) {
                    booking.value = Resource.Error(Throwable(resources.getString(R.string.generic_error_message)))
                    return
                }
                response.paymentState.handle { result ->
                    when (result) {
                        is PaymentResult.PaymentSuccess -> booking.value = Resource.Success(response.bookingId)
                        is PaymentResult.PaymentChallenge -> finalise(response.bookingId)
                        else -> booking.value = Resource.Error(Throwable(resources.getString(R.string.generic_error_message)))
                    }
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                booking.value = Resource.Error(Throwable(errorResponse.message))
            }
        })
    }

    /**
     * The payment is finalised as a SPACE payment against the bookSpace booking id; a failure
     * reports its reason's message.
     */
    private fun finalise(bookingId: String) {
        viewModelScope.launch {
            booking.value = when (val result = paymentRepository.finalisePayment(PaymentFeature.SPACE, bookingId)) {
                is HostApi.Result.Success -> Resource.Success(bookingId)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }
}
