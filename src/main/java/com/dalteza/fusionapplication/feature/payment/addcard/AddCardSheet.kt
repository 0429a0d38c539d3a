/*
 * Tapping add validates the form locally and keeps the last four digits, a brand guessed from the
 * leading digits, and a map of number and expiry; then it calls createPaymentMethod. The view
 * model's state drives the rest. A SetupDetails success leads to confirmPaymentMethod with that id
 * and the kept map. A ConfirmedDetails success passes the confirmed id with the kept last four and
 * brand to the listener, then closes the sheet. Loading shows progress and disables the button,
 * and errors become messages under the form.
 */
package com.dalteza.fusionapplication.feature.payment.addcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.BottomSheetAddCardBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Adds a payment card: the host sets up a payment method (createPaymentMethod), the card is
 * confirmed (confirmPaymentMethod) and the listener hears the new card's id, last four digits and
 * brand. The typed card (number and expiry) goes with the confirmation; the payment stand-in
 * checks it and decides whether it is confirmed, and its refusal shows under the form.
 */
@AndroidEntryPoint
class AddCardSheet : Hilt_AddCardSheet() {

    private val viewModel: AddCardViewModel by viewModels()
    private var binding: BottomSheetAddCardBinding? = null
    /**
     * Kept only in this field, so a sheet recreated by the system has no listener.
     */
    private var listener: ((cardId: String, last4: String, brand: String) -> Unit)? = null
    /**
     * These three fields carry the tapped card from the add tap through to the confirmation step.
     */
    private var last4 = ""
    private var brand = ""
    private var card = emptyMap<String, String>()

    fun setListener(listener: (cardId: String, last4: String, brand: String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_add_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = BottomSheetAddCardBinding.bind(view).also { binding = it }
        binding.addCardButton.setOnClickListener {
            // Separators are stripped, so "4242 4242-4242 4242" becomes sixteen digits.
            val number = binding.cardNumber.text.toString().filter { it.isDigit() }
            // The CVC must be filled in, but it is not put in the card map.
            if (number.length < 12 || binding.cardExpiry.text.isNullOrBlank() || binding.cardCvc.text.isNullOrBlank()) {
                showError(getString(R.string.add_card_invalid))
            } else {
                last4 = number.takeLast(4)
                brand = brandOf(number)
                card = mapOf("number" to number, "expiry" to binding.cardExpiry.text.toString())
                viewModel.createPaymentMethod()
            }
        }
        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.getState().observe(viewLifecycleOwner) { handleState(it) }
    }

    private fun handleState(state: Resource<AddCardViewModel.PaymentCardState>) {
        // State can arrive after onDestroyView has cleared the binding; it is then ignored.
        val binding = binding ?: return
        binding.progress.isVisible = state is Resource.Loading
        binding.addCardButton.isEnabled = state !is Resource.Loading
        when (state) {
            is Resource.Success -> when (val result = state.data) {
                is AddCardViewModel.PaymentCardState.SetupDetails -> viewModel.confirmPaymentMethod(result.id, card)
                is AddCardViewModel.PaymentCardState.ConfirmedDetails -> {
                    listener?.invoke(result.id, last4, brand)
                    dismiss()
                }
                // A success without data changes nothing beyond the progress and button state.
                null -> Unit
            }
            is Resource.Error -> showError(
                when (val error = state.throwable) {
                    is AddCardViewModel.AddCardError.UnknownPaymentProvider -> getString(R.string.add_card_unknown_provider)
                    is AddCardViewModel.AddCardError.GenericError -> error.message ?: getString(R.string.add_card_duplicate)
                    else -> getString(R.string.generic_error_message)
                }
            )
            is Resource.Loading -> binding.errorText.isVisible = false
        }
    }

    private fun showError(message: String) {
        binding?.errorText?.apply {
            text = message
            isVisible = true
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = AddCardSheet()

        /**
         * Prefixes are tested in order: "4…" gives visa, "5…" or "2…" gives mastercard, "34…" or
         * "37…" gives amex, and "6011…" falls through to "card".
         */
        private fun brandOf(number: String) = when {
            number.startsWith("4") -> "visa"
            number.startsWith("5") || number.startsWith("2") -> "mastercard"
            number.startsWith("34") || number.startsWith("37") -> "amex"
            else -> "card"
        }
    }
}
