/*
 * Builds one radio button per tip option in onViewCreated, from the list, preselected id and
 * currency symbol that newInstance stores in the arguments. A button starts checked when its
 * option id matches the preselected id, or when no id was passed and the option is the default.
 * Clicking a button reports its option to listener and then dismisses the sheet, so with listener
 * unset the choice is dropped. The binding exists only between onCreateView and onDestroyView.
 */
package com.dalteza.fusionapplication.feature.ordering.tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.os.bundleOf
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.ordering.TipOption
import com.dalteza.fusionapplication.databinding.BottomSheetOrderTippingBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Picks the tip for an order from the vendor's gratuity options: a percentage of the order or a
 * fixed amount. The chosen option goes to the listener and the sheet closes.
 */
@AndroidEntryPoint
class OrderTippingBottomSheet : Hilt_OrderTippingBottomSheet() {

    fun interface TipSelectedListener {
        fun onTipSelected(option: TipOption)
    }

    companion object {
        /**
         * The keys must match those read in onViewCreated; the ArrayList is stored as a
         * Serializable, which is how it is read back.
         */
        fun newInstance(options: ArrayList<TipOption>, selectedId: Int, currencySymbol: String?) =
            OrderTippingBottomSheet().apply {
                arguments = bundleOf("options" to options, "selected" to selectedId, "currency" to currencySymbol)
            }
    }

    @Inject
    lateinit var hostApi: HostApi

    /**
     * Kept only in this field, not in the arguments, so a sheet recreated from saved state starts
     * with null.
     */
    var listener: TipSelectedListener? = null

    private var _binding: BottomSheetOrderTippingBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomSheetOrderTippingBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing or mistyped list falls back to empty, which leaves the sheet with no buttons.
        val options = args.getSerializable("options") as? ArrayList<TipOption> ?: arrayListOf()
        val currency = args.getString("currency").orEmpty()
        // getInt gives 0 when the key is absent, which is treated the same as passing 0: no
        // preselection.
        val selected = args.getInt("selected")
        options.forEach { option ->
            val button = RadioButton(requireContext()).apply {
                id = View.generateViewId()
                text = formatTip(option, currency)
                // With selected 0, the default option is checked; with selected 7, only the option
                // with id 7 is checked, even if another option is the default.
                isChecked = option.id == selected || (selected == 0 && option.isDefault)
                setOnClickListener {
                    listener?.onTipSelected(option)
                    dismiss()
                }
            }
            binding.tippingOptions.addView(button)
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /**
     * A percent of 12.50 shows as "12.5%" and 10.0 as "10%"; any other type with currency "£" and
     * 5.0 shows "£5.00", formatted in the default locale.
     */
    private fun formatTip(option: TipOption, currency: String) =
        if (option.type == "percent") "${option.amount.toBigDecimal().stripTrailingZeros().toPlainString()}%"
        else String.format("%s%.2f", currency, option.amount)
}
