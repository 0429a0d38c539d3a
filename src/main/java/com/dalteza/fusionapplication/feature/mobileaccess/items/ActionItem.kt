package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemMobileAccessActionsBinding
import ui.adapter.ViewBindingItem

/**
 * The last row of a credentials list: a button that adds an access card (onLocationPermissionClick,
 * which the list maps to the invitation screen) and one that contacts support (onBLEClick).
 */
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
