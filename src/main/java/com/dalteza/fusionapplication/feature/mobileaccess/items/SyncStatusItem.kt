/*
 * A list row that reads its sync time and result from the state lambda at every bind, rather than
 * holding them. It keeps the last binding it was given, so refresh can redraw that row in place
 * without going through the adapter. The row reuses the device-error layout with its icon hidden.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.ItemMobileAccessDeviceErrorBinding
import ui.adapter.ViewBindingItem
import java.text.DateFormat
import java.util.Date

/**
 * The first row of a door list: the state of the user's last access sync ([state] gives the time
 * stamp and the sync result). [refresh] shows the current state on the bound row.
 */
class SyncStatusItem(
    private val state: () -> Pair<Long, Resource<Pair<Int, String>>>
) : ViewBindingItem<ItemMobileAccessDeviceErrorBinding>() {

    /**
     * Null until the first bind; until then refresh does nothing.
     */
    private var boundBinding: ItemMobileAccessDeviceErrorBinding? = null

    override val itemId: String get() = "syncStatus"
    override val layoutRes: Int get() = R.layout.item_mobile_access_device_error

    override fun createBinding(view: View) = ItemMobileAccessDeviceErrorBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessDeviceErrorBinding, position: Int) {
        boundBinding = itemBinding
        val (time, result) = state()
        val resources = itemBinding.root.resources
        itemBinding.deviceErrorIcon.visibility = View.GONE
        // time is taken as epoch milliseconds for Date. It is shown only on Success, in the device
        // locale's short date and time style.
        itemBinding.deviceErrorTitle.text = when (result) {
            is Resource.Success -> resources.getString(
                R.string.openpath_sync_status,
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(time))
            )
            is Resource.Error -> resources.getString(R.string.openpath_sync_failed)
            is Resource.Loading -> resources.getString(R.string.openpath_sync_pending)
        }
        // Only an Error fills the message line; every other state clears it, so an old error does
        // not stay on the row.
        itemBinding.deviceErrorMessage.text = (result as? Resource.Error)?.error?.message.orEmpty()
    }

    fun refresh() {
        // Position 0 is passed because bind never reads its position.
        boundBinding?.let { bind(it, 0) }
    }
}
