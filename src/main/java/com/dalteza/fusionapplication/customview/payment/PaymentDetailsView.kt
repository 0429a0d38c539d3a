/*
 * Shows the chosen payment method (icon, name and an optional info note) under a header, and lets
 * the user change it in a bottom sheet. setPaymentOptions must run first: the paymentMethod setter
 * and showSheet both read the lateinit paymentOptions and would throw before it is set.
 * setPaymentOptions stores the allowed types and notes, may pick a method by itself, and wires the
 * row's click to the sheet. The sheet's choice comes back through the paymentMethod setter, which
 * checks it against the allowed types, redraws the row and header, and then notifies the listener.
 */
package com.dalteza.fusionapplication.customview.payment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.InfoLabelView
import com.dalteza.fusionapplication.customview.ListSectionHeaderView
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import com.dalteza.fusionapplication.utility.UserUtils
import com.dalteza.fusionapplication.databinding.PaymentDetailsBinding
import app.format.getFragmentManager
import app.format.isNotBlankText

class PaymentDetailsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * onSelected runs after every accepted assignment to paymentMethod, including null.
     */
    interface PaymentMethodListener {
        fun onSelected(paymentMethod: PaymentMethod?)
    }

    private lateinit var paymentOptions: List<PaymentType>
    private var infoNote: String? = null

    /**
     * Replaces the default pay-on-arrival text in the row when it is not blank, and is passed on
     * to the sheet.
     */
    private var payOnArrivalNote: String? = null
    private val binding = PaymentDetailsBinding.inflate(LayoutInflater.from(context), this, true)

    var listener: PaymentMethodListener? = null

    /**
     * A method whose type is not in paymentOptions is dropped without a trace: the field, the UI
     * and the listener stay untouched. Null passes every check and shows the generic card icon
     * with the select-method prompt.
     */
    var paymentMethod: PaymentMethod? = null
        set(value) {

            if (value is PaymentMethod.CardMethod && !paymentOptions.contains(PaymentType.CARD)) {
                // Method of payment is not allowed
                return
            }

            if (value is PaymentMethod.PayLaterMethod && !paymentOptions.contains(PaymentType.LATER)) {
                // Method of payment is not allowed
                return
            }

            if (value is PaymentMethod.PayOnArrivalMethod && !paymentOptions.contains(PaymentType.ON_ARRIVAL)) {
                // Method of payment is not allowed
                return
            }

            field = value

            val drawable = when (value) {
                is PaymentMethod.CardMethod -> UserUtils.getCardBrandIcon(value.brand, context)
                is PaymentMethod.PayLaterMethod -> AppCompatResources.getDrawable(context, R.drawable.ic_invoice)
                is PaymentMethod.PayOnArrivalMethod -> AppCompatResources.getDrawable(context, R.drawable.ic_pay_on_arrival)
                else -> AppCompatResources.getDrawable(context, R.drawable.ic_card_generic)
            }

            binding.icon.setImageDrawable(drawable)
            // Only non-card icons are tinted; card brand icons keep their own colors.
            binding.icon.imageTintList = if (value !is PaymentMethod.CardMethod) {
                ColorStateList.valueOf(context.getColor(R.color.text_color))
            } else {
                null
            }
            binding.methodName.text = when (value) {
                is PaymentMethod.CardMethod -> resources.getString(R.string.card_numbers, value.last4)
                is PaymentMethod.PayLaterMethod -> resources.getString(R.string.events_pay_by_invoice)
                is PaymentMethod.PayOnArrivalMethod ->
                    payOnArrivalNote?.takeIf { it.isNotBlankText() }
                        ?: resources.getString(R.string.pay_on_arrival)
                else -> resources.getString(R.string.payment_select_method)
            }

            // The info note appears only when pay on arrival is selected and infoNote is not
            // blank; in every other case the label is hidden.
            if (value == PaymentMethod.PayOnArrivalMethod && infoNote.isNotBlankText()) {
                binding.infoLabel.setState(InfoLabelView.State.INFO)
                binding.infoLabel.setLabel(infoNote)
                binding.infoLabel.visibility = VISIBLE
            } else {
                binding.infoLabel.visibility = GONE
            }

            updateHeader()
            listener?.onSelected(value)
        }

    /**
     * The change action is shown only when a method is selected. Tapping it opens the sheet, but
     * only if a FragmentManager can be found from the context.
     */
    private fun updateHeader() {
        binding.paymentDetailsLabel.setHeader(
            resources.getString(R.string.payment_header),
            actionText = if (paymentMethod != null) resources.getString(R.string.payment_action) else null,
            actionListener = if (paymentMethod == null) {
                null
            } else {
                ListSectionHeaderView.HeaderAction {
                    context.getFragmentManager()?.let { showSheet(it) }
                }
            }
        )
    }

    /**
     * The sheet opens on the current options, note and method. Its result goes back through the
     * paymentMethod setter, so the same allowed-type check applies.
     */
    fun showSheet(fragmentManager: FragmentManager) {

        val sheet = SelectPaymentMethodBottomSheet.create(
            paymentOptions,
            payOnArrivalNote,
            method = paymentMethod
        )
        sheet.setListener { paymentMethod ->
            this.paymentMethod = paymentMethod
        }
        sheet.show(fragmentManager, null)
    }

    fun setPaymentOptions(
        paymentOptions: List<PaymentType>,
        payOnArrivalNote: String? = null,
        infoNote: String? = null
    ) {

        this.paymentOptions = paymentOptions
        this.payOnArrivalNote = payOnArrivalNote
        this.infoNote = infoNote

        // With exactly one option, ON_ARRIVAL or LATER is selected at once; a lone CARD option
        // leaves nothing selected. With an empty list, the icon is hidden and the row shows the
        // payment-not-required text in italics.
        if (paymentOptions.size == 1) {
            if (paymentOptions.first() == PaymentType.ON_ARRIVAL) {
                this.paymentMethod = PaymentMethod.PayOnArrivalMethod
            } else if (paymentOptions.first() == PaymentType.LATER) {
                this.paymentMethod = PaymentMethod.PayLaterMethod
            }
        } else if (paymentOptions.isEmpty()) {
            binding.icon.visibility = GONE
            binding.methodName.text = resources.getString(R.string.payment_not_required)
            binding.methodName.setTypeface(null, Typeface.ITALIC)
        }

        // Checks the list passed to this call; an empty list makes the row do nothing on tap.
        binding.paymentMethodContainer.setOnClickListener {
            if (paymentOptions.isNotEmpty()) {
                context.getFragmentManager()?.let { showSheet(it) }
            }
        }

        // Refreshes the header even when nothing was auto-selected, so the action stays hidden
        // while paymentMethod is null.
        updateHeader()
    }
}
