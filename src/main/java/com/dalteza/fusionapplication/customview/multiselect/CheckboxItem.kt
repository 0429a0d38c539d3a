/*
 * Binds one row of a multi-select list: a title and a checkbox set to the item's starting state.
 * Each later change is reported to onSelect with this row's itemId, and tapping anywhere on the
 * row toggles the checkbox.
 */
package com.dalteza.fusionapplication.customview.multiselect

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowFilterCheckboxBinding
import ui.adapter.ViewBindingItem

class CheckboxItem(
    override val itemId: String,
    private val title: String,
    private val initiallySelected: Boolean,
    private val onSelect: (id: String, selected: Boolean) -> Unit
) : ViewBindingItem<RowFilterCheckboxBinding>() {
    private var layoutResId = R.layout.row_filter_checkbox

    override val layoutRes: Int get() {
        return layoutResId
    }

    override fun bind(viewBinding: RowFilterCheckboxBinding, position: Int) {
        with(viewBinding) {
            // The change listener is detached before setChecked and attached again after it, so
            // restoring the bound state on a reused row is not reported to onSelect as a user
            // change.
            checkbox.setCustomOnCheckedChangeListener(null)
            title.text = this@CheckboxItem.title
            checkbox.setChecked(initiallySelected)
            root.setOnClickListener {
                checkbox.performClick()
            }

            checkbox.setCustomOnCheckedChangeListener { checkBox, isChecked ->
                onSelect(itemId, isChecked)
            }
        }
    }

    override fun createBinding(view: View): RowFilterCheckboxBinding {
        return RowFilterCheckboxBinding.bind(view)
    }
}
