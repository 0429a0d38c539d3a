/*
 * Describes one settings row: a label with a switch whose checked state comes from the item and
 * whose toggles are reported to a callback. The callback receives the label, which is also the
 * item id. The secondary constructor and the companion's invoke both wrap a callback that takes no
 * argument. Each bind refills the row and rewires the switch.
 */
package com.dalteza.fusionapplication.customview

import android.view.View
import android.widget.CompoundButton
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemSettingSwitchBinding
import ui.adapter.ViewBindingItem

data class SwitchSettingItem(private val label: String, private val isEnabled: Boolean, private val onSwitchChecked: (String) -> Unit) : ViewBindingItem<ItemSettingSwitchBinding>() {

    /** The settings screens' form: the handler runs on each toggle. */
    constructor(label: String, value: Boolean, handler: () -> Unit) : this(label, value, { _: String -> handler() })

    companion object {
        /** The scan-for-doors form: title, checked state and the toggle action. */
        operator fun invoke(title: String, isChecked: Boolean, onToggle: () -> Unit) =
            SwitchSettingItem(title, isChecked, { _: String -> onToggle() })
    }

    private var title = label

    override val layoutRes = R.layout.item_setting_switch

    override val itemId get() = title


    override fun bind(viewBinding: ItemSettingSwitchBinding, position: Int) {
        // Clearing the listener first stops the isChecked assignment below from firing a recycled
        // row's previous callback.
        viewBinding.switchView.setOnCheckedChangeListener(null)
        viewBinding.labelView.text = label
        viewBinding.switchView.isChecked = isEnabled
        viewBinding.switchView.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // Runs on every change, on or off; the new checked state isn't passed on.
                onSwitchChecked(title)
            }
        })
    }

    override fun createBinding(view: View): ItemSettingSwitchBinding {
        return ItemSettingSwitchBinding.bind(view)
    }
}
