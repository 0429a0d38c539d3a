package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemMobileAccessActionsBinding
import ui.adapter.ViewBindingItem

/** The last row of a credentials list: help with the location permission and with Bluetooth. */
class ActionItem(
    val onLocationPermissionClick: () -> Unit,
    val onBLEClick: () -> Unit
) : ViewBindingItem<ItemMobileAccessActionsBinding>() {

    override val itemId: String get() = "mobileAccessActions"
    override val layoutRes: Int get() = R.layout.item_mobile_access_actions

    override fun createBinding(view: View) = ItemMobileAccessActionsBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessActionsBinding, position: Int) {
        itemBinding.locationPermissionAction.setOnClickListener { onLocationPermissionClick() }
        itemBinding.bleAction.setOnClickListener { onBLEClick() }
    }
}
