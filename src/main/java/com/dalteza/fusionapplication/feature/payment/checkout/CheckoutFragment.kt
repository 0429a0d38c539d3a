/*
 * It reads the SpacesCheckoutInfo and an optional price from the arguments; without the info,
 * nothing is shown or wired. It fills the title, details and total. The payment row opens the
 * selection sheet, and the choice goes back through selectMethod. Book calls viewModel.book.
 * Observers relabel the payment row when the method changes and turn the booking result into
 * progress, the confirmation screen or an error. Finally it asks the view model for a default
 * method.
 */
package com.dalteza.fusionapplication.feature.payment.checkout

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.format.formatCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.ConfirmationFragment
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentCheckoutBinding
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import spacetext.SpaceBookingText

/**
 * Checkout of a space booking (CheckoutViewModel): the slot, the priced total, the payment method
 * (SelectPaymentMethodBottomSheet) and Book; a booked space opens the confirmation screen.
 */
class CheckoutFragment : Hilt_CheckoutFragment(R.layout.fragment_checkout) {

    private val binding by viewBinding(FragmentCheckoutBinding::bind)
    /**
     * Scoped to this fragment, so the chosen method and booking state outlive a recreated view.
     */
    private val viewModel by lazy { ViewModelProvider(this)[CheckoutViewModel::class.java] }

    @Suppress("DEPRECATION")
    private val info get() = arguments?.getParcelable<CheckoutInfo.SpacesCheckoutInfo>(ARG_INFO)

    /**
     * The cast is nullable, so a missing price gives null.
     */
    @Suppress("DEPRECATION")
    private val price get() = arguments?.getSerializable(ARG_PRICE) as AdHocOrderCostItem?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = info ?: return
        binding.checkoutTitle.text = info.spacesTitle
        binding.checkoutDetails.text = getStringFromResourceWrapper(
            R.string.checkout_space_details, info.selectedDate, info.startTime, info.durationInMinutes, info.location
        )
        // With no price the total shows as 0.
        binding.checkoutTotal.text = (price?.totalCost ?: 0.0).toFloat().formatCurrency(info.currencySymbol)
        binding.checkoutPaymentMethod.setOnClickListener {
            // The sheet is handed the current method so it opens on that choice.
            SelectPaymentMethodBottomSheet.create(info.paymentOptions, null, viewModel.paymentMethod().value)
                .apply { setListener { this@CheckoutFragment.viewModel.selectMethod(it) } }
                .show(childFragmentManager, null)
        }
        binding.checkoutBook.setOnClickListener { viewModel.book(info, price) }
        viewModel.paymentMethod().observe(viewLifecycleOwner) { showMethod(it) }
        viewModel.bookingResult().observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    ConfirmationFragment.newInstance(
                        SpaceBookingText.bookingConfirmation(resourceWrapper, true, info.toolbarTitle, true)
                    ).display(requireActivity())
                }
                is Resource.Error -> {
                    hideLoading()
                    showError(result.throwable?.message ?: getStringFromResourceWrapper(R.string.payment_select_method))
                }
            }
        }
        // loadDefaultMethod returns at once when a method is already set, so a recreated view
        // keeps the user's choice.
        viewModel.loadDefaultMethod(info.paymentOptions)
    }

    private fun showMethod(method: PaymentMethod?) {
        // A card reads like "visa •••• 4242", no method shows the select prompt, and any other
        // method shows the pay-on-arrival label.
        binding.checkoutPaymentMethod.text = when (method) {
            is PaymentMethod.CardMethod -> "${method.brand} •••• ${method.last4}"
            null -> getStringFromResourceWrapper(R.string.payment_select_method)
            else -> getStringFromResourceWrapper(R.string.pay_on_arrival)
        }
    }

    companion object {
        private const val ARG_INFO = "checkout_info"
        private const val ARG_PRICE = "price"

        @JvmStatic
        fun newInstance(info: CheckoutInfo, price: AdHocOrderCostItem?) = CheckoutFragment().apply {
            // bundleOf stores the info as a Parcelable and the price as a Serializable, matching
            // the two getters; a null price is stored as null.
            arguments = bundleOf(ARG_INFO to info, ARG_PRICE to price)
        }
    }
}
