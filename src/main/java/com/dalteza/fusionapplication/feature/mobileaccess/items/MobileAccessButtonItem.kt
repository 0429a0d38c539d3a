/*
 * A list row holding one button whose text and click action the caller gives. itemId is the id
 * passed in, so separate button rows need separate ids.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemMobileAccessButtonBinding
import ui.adapter.ViewBindingItem

/** The button row under a device error row: it opens what fixes the error. */
class MobileAccessButtonItem(
    private val id: String,
    val text: String,
    val onClick: () -> Unit
) : ViewBindingItem<ItemMobileAccessButtonBinding>() {

    override val itemId: String get() = id
    override val layoutRes: Int get() = R.layout.item_mobile_access_button

    override fun createBinding(view: View) = ItemMobileAccessButtonBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessButtonBinding, position: Int) {
        itemBinding.mobileAccessButton.text = text
        // The click goes straight to onClick. The buttons in BaseMobileAccessViewModel use it to
        // post a Unit event.
        itemBinding.mobileAccessButton.setOnClickListener { onClick() }
    }
}
