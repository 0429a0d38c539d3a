package com.dalteza.fusionapplication.feature.proxy.settings

import android.view.View
import ui.adapter.ViewBindingItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemSettingButtonsBinding

class ContactButtonItem(
    private val onContactClicked: (() -> Unit),
) : ViewBindingItem<ItemSettingButtonsBinding>() {

    /**
     * Every instance shares this fixed id, so the adapter cannot tell two of these items apart by
     * id.
     */
    private var itemType = "ButtonsAdapterItem"
    private val layoutRes = R.layout.item_setting_buttons

    override fun getItemId(): String = itemType

    override fun getLayoutRes(): Int = layoutRes

    override fun bind(viewBinding: ItemSettingButtonsBinding, position: Int) {
        // Set on every bind, so a recycled view calls the callback of the item now bound to it.
        viewBinding.contactButton.setOnClickListener {
            onContactClicked.invoke()
        }
    }

    override fun createBinding(view: View): ItemSettingButtonsBinding {
        return ItemSettingButtonsBinding.bind(view)
    }

}
