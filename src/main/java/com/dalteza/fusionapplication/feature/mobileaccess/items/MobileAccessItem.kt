/*
 * A list row showing an icon, a title and a message. bind copies the three fields into the
 * device-error layout and sets no listeners.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.graphics.drawable.Drawable
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemMobileAccessDeviceErrorBinding
import ui.adapter.ViewBindingItem

/** A device error row of a door list (Bluetooth off, location off, permission missing). */
class MobileAccessItem(
    val icon: Drawable?,
    val title: String,
    val message: String
) : ViewBindingItem<ItemMobileAccessDeviceErrorBinding>() {

    /**
     * The id joins title and message: a title of "Bluetooth" and a message of "Off" give
     * "deviceError_BluetoothOff". Two rows with the same text share an id.
     */
    override val itemId: String get() = "deviceError_$title$message"
    override val layoutRes: Int get() = R.layout.item_mobile_access_device_error

    override fun createBinding(view: View) = ItemMobileAccessDeviceErrorBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessDeviceErrorBinding, position: Int) {
        itemBinding.deviceErrorIcon.setImageDrawable(icon)
        itemBinding.deviceErrorTitle.text = title
        itemBinding.deviceErrorMessage.text = message
    }
}
