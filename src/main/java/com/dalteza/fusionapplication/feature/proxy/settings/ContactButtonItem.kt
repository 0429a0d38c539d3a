/*
 * A list row that shows the contact button and runs the given callback when it is tapped. Its
 * itemId is a fixed string, so every instance reports the same identity to the list.
 */
package com.dalteza.fusionapplication.feature.proxy.settings

import android.view.View
import ui.adapter.ViewBindingItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemSettingButtonsBinding

class ContactButtonItem(
    private val onContactClicked: (() -> Unit),
) : ViewBindingItem<ItemSettingButtonsBinding>() {

    private var itemType = "ButtonsAdapterItem"
    override val layoutRes = R.layout.item_setting_buttons

    override val itemId: String get() = itemType


    /**
     * The listener is set on every bind and replaces any earlier one, so a recycled row calls this
     * item's callback.
     */
    override fun bind(viewBinding: ItemSettingButtonsBinding, position: Int) {
        viewBinding.contactButton.setOnClickListener {
            onContactClicked.invoke()
        }
    }

    override fun createBinding(view: View): ItemSettingButtonsBinding {
        return ItemSettingButtonsBinding.bind(view)
    }

}
