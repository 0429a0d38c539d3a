/*
 * Runs the checkout of an event booking. It wires a CheckoutInteractor and a CheckoutPresenter
 * that report to each other, shows the total from the cost passed in and the card the presenter
 * loads, and books with the details screen's payload plus the card id. All inputs come from the
 * arguments written by create. A successful booking opens the success screen for the chosen
 * session, while a payment challenge only triggers a status check.
 */
package com.dalteza.fusionapplication.feature.events.checkout

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.format.formatCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.data.repository.PaymentRepository
import com.dalteza.fusionapplication.data.repository.PolicyRepository
import com.dalteza.fusionapplication.databinding.FragmentEventCheckoutBinding
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.events.bookings.EventBookingSuccessFragment
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Checkout of an event session: shows the cost, the card to pay with, and books the session
 * with the payload built on the details screen; a booked session opens the success screen.
 */
@AndroidEntryPoint
class EventcheckoutFragment : Hilt_EventcheckoutFragment(R.layout.fragment_event_checkout),
    CheckoutPresenter.CheckoutView {

    companion object {
        private const val SESSION_POSITION = "sessionPosition"
        private const val EVENT = "event"
        private const val COST = "cost"
        private const val PAYLOAD = "payload"

        /**
         * The payload is copied into a HashMap, which the Bundle stores as a Serializable, and the
         * payload getter reads it back in that form.
         */
        fun create(
            sessionPosition: Int,
            event: EventDetails?,
            cost: AdHocOrderCostItem,
            payLoadData: Map<String, Any?>
        ): EventcheckoutFragment = EventcheckoutFragment().apply {
            arguments = bundleOf(
                SESSION_POSITION to sessionPosition,
                EVENT to event,
                COST to cost,
                PAYLOAD to HashMap(payLoadData)
            )
        }
    }

    @Inject
    lateinit var hostApi: HostApi

    private val binding by viewBinding(FragmentEventCheckoutBinding::bind)
    private lateinit var presenter: CheckoutPresenter
    private var card: PaymentMethod.CardMethod? = null

    @Suppress("DEPRECATION")
    private val event get() = arguments?.getParcelable<EventDetails>(EVENT)
    /**
     * Gives -1 when there are no arguments or no position, and getOrNull then finds no session.
     */
    private val sessionPosition get() = arguments?.getInt(SESSION_POSITION, -1) ?: -1

    @Suppress("UNCHECKED_CAST")
    private val payload get() = (arguments?.getSerializable(PAYLOAD) as HashMap<String, Any?>?).orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view creation builds a fresh interactor and presenter.
        val interactor = CheckoutInteractor(PaymentRepository(hostApi), PolicyRepository(), EventRepository(), AdHocOrderCostRepository())
        presenter = CheckoutPresenter(interactor, sharedPrefWrapper, resourceWrapper).also { it.view = this }
        // The interactor reports cards, bookings and payment results to the presenter.
        interactor.view = presenter
        binding.eventCheckoutTitle.text = getStringFromResourceWrapper(R.string.event_checkout_title)
        (arguments?.getSerializable(COST) as AdHocOrderCostItem?)?.let { updatePrices(it) }
        binding.eventCheckoutBook.setOnClickListener { book() }
        // Until presentCard runs, card is null and a booking goes out without card_id.
        presenter.loadCards()
    }

    override fun onDestroyView() {
        // Detached before super, so the presenter stops calling a view that is being destroyed.
        presenter.view = null
        super.onDestroyView()
    }

    private fun book() {
        // Null values are dropped first, so the !! cannot fail. For example, {eventid=42,
        // note=null} becomes {eventid=42}.
        val data = payload.filterValues { it != null }.mapValues { it.value!! }.toMutableMap()
        // The selected card's id replaces any card_id already in the payload.
        card?.let { data["card_id"] = it.id }
        presenter.bookEvent(data)
    }

    override fun presentCard(card: PaymentMethod.CardMethod) {
        this.card = card
        // Shows only the brand and the last four digits, for example Visa •••• 4242.
        binding.eventCheckoutCard.text = "${card.brand} •••• ${card.last4}"
    }

    override fun eventBookedSuccessfully(bookingId: String?) {
        // Null when the event or position is missing or the position is past the end of the list,
        // and the success screen then gets no session.
        val session = event?.sessionList?.getOrNull(sessionPosition)
        EventBookingSuccessFragment.newInstance(
            ConfirmationScreenModel(
                R.drawable.ic_food_n_bev_success, null,
                getStringFromResourceWrapper(R.string.event_booking_confirmed), null,
                0, null, getStringFromResourceWrapper(R.string.view_my_events),
                getStringFromResourceWrapper(R.string.event_add_to_calendar)
            ),
            event,
            session
        ).display(requireActivity())
    }

    override fun onShowPaymentError(code: Int?, message: String?) {
        showError(message ?: getStringFromResourceWrapper(R.string.generic_error_message))
    }

    override fun updatePrices(prices: AdHocOrderCostItem) {
        // A missing building or symbol is passed to formatCurrency as null.
        val symbol = cbreConfig.getBuildingDataModel()?.currencySymbol
        binding.eventCheckoutTotal.text =
            getStringFromResourceWrapper(R.string.event_checkout_total, prices.totalCost.toFloat().formatCurrency(symbol))
    }

    /** Card challenges (3-D Secure) need the payment provider's SDK, which this app does not hold. */
    override fun presentPaymentChallenge(secret: String, key: String, accountId: String, bookingId: String?) {
        // No challenge is run. With a booking id the presenter is asked for the payment status,
        // and without one nothing happens.
        bookingId?.let { presenter.checkPaymentStatus(it) }
    }

    override fun presentUnknownPaymentProvider() {
        showError(R.string.generic_error_message)
    }

    override fun onTnCsAccepted() {
        // Accepting the terms books again with the same payload and the current card.
        book()
    }
}
