/*
 * Handles edits to the quantity text of a QuantityPriceView. Text that parses as an integer has
 * its leading zeros stripped once after a touch, is capped at maxQuantity with a warning, and is
 * otherwise stored as the quantity with the listener told of the change. Text that does not parse
 * sets quantity to 0 without notifying anyone.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.text.Editable
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UiUtils
import textwatcher.SimpleTextWatcher

class CountLabelTextWatcher(private val binding: QuantityPriceView) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        super.afterTextChanged(s)
        var result = s.toString()

        if (result.toIntOrNull() != null) {
            if (QuantityPriceView.isCountLabelTouched(binding)) {
                QuantityPriceView.setCountLabelTouched(binding, false)
                // The touched flag is cleared first, so trimming happens once per touch. For
                // example, "007" becomes "7", and "000" trims to an empty string that falls back
                // to "0".
                result = result.trimStart('0').ifEmpty { "0" }
            }

            // A null or zero maxQuantity means no cap. With max 10 and input 15, "10" is written
            // back to the field, which fires this watcher again with a value inside the range.
            val max = binding.maxQuantity ?: 0
            if (max > 0 && result.toInt() > max) {
                binding.countLabel.setText(max.toString(), TextView.BufferType.EDITABLE)
                UiUtils.showMessage(binding.context,
                    binding.resources.getString(R.string.custom_field_max_quantity_warning, max))

            }
            else{
                val q = result.toInt()
                // The listener is only called when the number actually differs from the stored
                // quantity.
                if (binding.quantity != q) {
                    binding.quantity = result.toInt()
                    binding.listener?.onQuantityChanged(binding.quantity)
                }
            }

            binding.updateButtonStates()
        } else {
            binding.quantity = 0
        }
    }
}
