/*
 * Shows a bottom sheet where the user picks a payment method, then hands the choice to a listener.
 * The options, the preselected method and the on-arrival label come in through the arguments and
 * are passed to the view model once. The view model's state stream drives the progress bar, the
 * list and the footer button. A separate request stream opens the add-card sheet, and the card it
 * returns becomes the selected method.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.payment.adapter.CardAdapterItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.BottomSheetSelectPaymentMethodBinding
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import app.format.bindItems
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import ui.adapter.ViewBindingItem

@AndroidEntryPoint
class SelectPaymentMethodBottomSheet : Hilt_SelectPaymentMethodBottomSheet() {
    val viewModel: SelectPaymentMethodViewModel by viewModels()
    private val binding: BottomSheetSelectPaymentMethodBinding by viewBinding(
        BottomSheetSelectPaymentMethodBinding::bind
    )

    /**
     * Held in a plain field rather than in the arguments, so it is lost when the fragment is
     * recreated and must be set again.
     */
    private var listener: PaymentMethodSelectionListener? = null

    fun setListener(listener: PaymentMethodSelectionListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * The bundle keys here must match the ones read back in onViewCreated, or the sheet starts
         * with nulls.
         */
        fun create(
            paymentOptions: List<PaymentType>,
            onArrivalLabel: String? = null,
            method: PaymentMethod? = null,
        ): SelectPaymentMethodBottomSheet {
            return SelectPaymentMethodBottomSheet().apply {
                arguments = bundleOf(
                    "payment_options" to paymentOptions,
                    "on_arrival_label" to onArrivalLabel,
                    "payment_method" to method
                )
            }
        }
    }

    fun interface PaymentMethodSelectionListener {
        fun onPaymentMethodSelected(method: PaymentMethod)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.bottom_sheet_select_payment_method, container, false)

    private fun addCard() {
        val sheet = AddCardSheet.newInstance()
        // The callback restores this sheet, selects the new card as the current method and then
        // tells the view model that a card was added.
        sheet.setListener { cardId, last4, brand ->
            // Restore this sheet once the new card has been added
            behaviour?.state = BottomSheetBehavior.STATE_EXPANDED
            viewModel.selectMethod(PaymentMethod.CardMethod(cardId, last4, brand))
            viewModel.onCardAdded()
        }
        // Keep this sheet half expanded while the add card sheet is shown
        behaviour?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        sheet.show(parentFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both streams are observed with the fragment as lifecycle owner, so each fragment
        // instance registers them only once.
        viewModel.uiState().observe(this) { handleState(it) }
        viewModel.addCardRequests().observe(this) {
            // A null value means no add-card request is pending. The request is acknowledged to
            // the view model before the sheet opens.
            if (it != null) {
                viewModel.onAddCardHandled()
                addCard()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A view model that outlived the view already holds the options and the user's choice; a
        // new one (first show, or a restore after the process was killed) takes the arguments.
        if (viewModel.uiState().value == null) {
            // The safe cast yields null when no method was passed, which leaves nothing
            // preselected.
            viewModel.selectMethod(arguments?.get("payment_method") as? PaymentMethod)
            viewModel.onArrivalLabel = arguments?.getString("on_arrival_label")
            viewModel.setPaymentOptions(
                arguments?.get("payment_options") as List<PaymentType>
            )
        }

        binding.addPaymentOption.setOnClickListener { addCard() }
        binding.footerButton.setText(R.string.payment_use_method)
        binding.footerButton.setOnClickListener {
            // With no selection the sheet just closes and the listener is not called. In practice
            // the button is already disabled in that state.
            viewModel.selectedMethod()?.let { listener?.onPaymentMethodSelected(it) }
            dismiss()
        }
        binding.footerButton.setSecondaryAction(getStringFromResourceWrapper(R.string.cancel)) { dismiss() }
    }

    private fun handleSuccess(result: List<ViewBindingItem<*>>?, progress: Boolean) {
        binding.progress.isVisible = progress
        // Enabled only while a method is selected, so the footer stays inactive until the user
        // picks one.
        binding.footerButton.isEnabled = viewModel.selectedMethod() != null
        result?.let { items ->
            binding.addPaymentOption.isVisible = items.any { it is CardAdapterItem }
            // A null result, such as Loading with no data, keeps the current list and only toggles
            // the progress bar.
            binding.recyclerView.bindItems(items)
        }
    }

    private fun handleFailure(t: Throwable?) {
        binding.progress.isVisible = false
        // On failure the list is left unchanged and the error is only logged.
        Timber.e(t)
    }

    private fun handleState(resource: Resource<List<ViewBindingItem<*>>?>) {
        when (resource) {
            is Resource.Error -> handleFailure(resource.throwable)
            is Resource.Loading -> handleSuccess(resource.data, true)
            is Resource.Success -> handleSuccess(resource.data, false)
        }
    }
}
