/*
 * Turns quantity changes from a QuantityPriceView into the selection field's value: a Pair of the
 * text shown in valueView and the new quantity. The field's reset is called first, but only while
 * its warning label is visible.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.view.View
import kotlin.Pair
import com.dalteza.fusionapplication.databinding.SelectionFormFieldBinding

class SelectionQuantityListener(private val binding: SelectionFormFieldBinding, private val selectionView: SelectionFormFieldView):
    QuantityPriceView.OnQuantityChangedListener {
    override fun onQuantityChanged(value: Int) {
        if (binding.warningLabelView.visibility == View.VISIBLE)
            selectionView.reset()

        selectionView.wasSelected = true
        selectionView.value = FormFieldValue.SelectionValue(Pair(binding.valueView.text.toString(), value))
    }
}
