/*
 * Shows one chosen option of a completed custom field in a single horizontal row: its name, a
 * quantity and a cost. bind fills the row from a CompletedFieldOption and the currency symbol in
 * the app settings. setValues writes three strings that the caller has already formatted, with no
 * resource or currency formatting.
 */
package com.dalteza.fusionapplication.customview.customfields.qrscanner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.format.formatSignedCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedFieldOption
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.CustomFieldListResponseViewBinding

class CustomFieldListResponseView : LinearLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The binding is created before the init block runs, so the row's child views exist before the
     * orientation is set.
     */
    private val binding = CustomFieldListResponseViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = HORIZONTAL
    }

    @SuppressLint("SetTextI18n")
    fun bind(choice: CompletedFieldOption, hasAnyCost: Boolean) {
        binding.fieldName.text = choice.name
        // The quantity is placed into the common_count string resource, so its wording comes from
        // resources rather than from this code.
        binding.quantity.text = resources.getString(R.string.common_count, choice.quantity)

        // Get currency symbol from settings
        val currencySymbol = UiUtils.settings(context).appSettings.currencySymbol

        // Callers pass hasAnyCost for the whole list, so cost columns stay lined up: every row
        // shows a cost, even a zero one, or none does.
        if (hasAnyCost) {
            binding.costField.text = choice.cost.formatSignedCurrency(currencySymbol, true)
        } else {
            // The row does not set the cost field back to visible here, so a view that was hidden
            // stays hidden if it is bound again with hasAnyCost true.
            binding.costField.visibility = GONE
        }
    }


    fun setValues(content: String, quantity: String, cost: String) {
        binding.fieldName.text = content
        binding.quantity.text = quantity
        binding.costField.text = cost
    }

}
