package com.dalteza.fusionapplication.feature.openpath

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemOpenpathDoorBinding
import ui.adapter.ViewBindingItem

/** A door of the Openpath-style door list: its name and last state; a tap asks to unlock it. */
class OpenpathDoorItem(
    val door: OpenpathViewModel.Door,
    val onClick: () -> Unit
) : ViewBindingItem<ItemOpenpathDoorBinding>() {

    // The state is part of the id, so a changed state binds the row again.
    override val itemId: String get() = "openpathDoor_${door.type}_${door.id}_${door.doorStatus}"
    override val layoutRes: Int get() = R.layout.item_openpath_door

    override fun createBinding(view: View) = ItemOpenpathDoorBinding.bind(view)

    override fun bind(itemBinding: ItemOpenpathDoorBinding, position: Int) {
        itemBinding.openpathDoorName.text = door.name
        itemBinding.openpathDoorStatus.text = door.doorStatus.orEmpty()
        itemBinding.root.setOnClickListener { onClick() }
    }
}
