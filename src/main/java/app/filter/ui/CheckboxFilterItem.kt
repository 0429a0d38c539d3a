/*
 * Binds one filter option as a checkbox row and reports each checked-state change through the
 * listener, together with the option.
 */
package app.filter.ui

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.filter.model.FilterOption
import com.dalteza.fusionapplication.databinding.RowFilterCheckboxBinding
import ui.adapter.ViewBindingItem

class CheckboxFilterItem<T>(
    private val filterOption: FilterOption<T>,
    private val onCheckChanged: (FilterOption<T>, Boolean) -> Unit
) : ViewBindingItem<RowFilterCheckboxBinding>() {
    override val layoutRes = R.layout.row_filter_checkbox
    override var itemId = filterOption.title

    override fun bind(viewBinding: RowFilterCheckboxBinding, position: Int) {
        // The listener is cleared first so that a listener left over from an earlier bind of this
        // row does not react when isChecked is restored.
        viewBinding.checkbox.setCustomOnCheckedChangeListener(null)
        viewBinding.title.text = filterOption.title
        viewBinding.checkbox.isChecked = filterOption.isSelected

        // Tapping anywhere on the row acts as a tap on the checkbox, so it toggles the box and
        // reaches the listener.
        viewBinding.root.setOnClickListener {
            viewBinding.checkbox.performClick()
        }

        // Set after restoring the checked state so that restoring it does not fire the callback
        viewBinding.checkbox.setCustomOnCheckedChangeListener { button, checked ->
            onCheckChanged(filterOption, checked)
        }
    }

    override fun createBinding(view: View): RowFilterCheckboxBinding {
        return RowFilterCheckboxBinding.bind(view)
    }
}
