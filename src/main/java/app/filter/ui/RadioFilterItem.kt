/*
 * Binds one filter option as a radio button row. Any checked-state change reports the option to
 * onRadioItemSelect without passing the new state.
 */
package app.filter.ui

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.filter.model.FilterOption
import com.dalteza.fusionapplication.databinding.RowFilterRadioBinding
import ui.adapter.ViewBindingItem

class RadioFilterItem<T>(
    private val filterOption: FilterOption<T>,
    private val onRadioItemSelect: (FilterOption<T>) -> Unit
) : ViewBindingItem<RowFilterRadioBinding>() {
    override val layoutRes = R.layout.row_filter_radio

    override var itemId = filterOption.title

    override fun bind(viewBinding: RowFilterRadioBinding, position: Int) {
        // The listener is cleared before isChecked is set, so a recycled row cannot call a
        // previous option's callback.
        viewBinding.radioButton.setOnCheckedChangeListener(null)
        viewBinding.title.text = filterOption.title
        viewBinding.radioButton.isChecked = filterOption.isSelected

        // A tap on the row is forwarded as a radio button click. Clicking a radio button that is
        // already checked leaves it checked.
        viewBinding.root.setOnClickListener {
            viewBinding.radioButton.performClick()
        }

        // Set after restoring the checked state so that restoring it does not fire the callback
        viewBinding.radioButton.setOnCheckedChangeListener { button, checked ->
            onRadioItemSelect(filterOption)
        }
    }

    override fun createBinding(view: View): RowFilterRadioBinding {
        return RowFilterRadioBinding.bind(view)
    }
}
