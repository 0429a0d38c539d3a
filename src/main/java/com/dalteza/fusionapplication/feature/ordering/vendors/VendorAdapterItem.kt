/*
 * Binds one vendor row: the name, and either the description or the not-available message, chosen
 * by the isAvailable text. A tap passes the whole VendorList, not just its details, to onClick.
 */
package com.dalteza.fusionapplication.feature.ordering.vendors

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.ordering.VendorList
import com.dalteza.fusionapplication.databinding.RowVendorBinding
import ui.adapter.ViewBindingItem

/** A vendor of the vendor list; a tap hands the vendor to [onClick]. */
class VendorAdapterItem(
    val vendor: VendorList,
    private val onClick: (VendorList) -> Unit
) : ViewBindingItem<RowVendorBinding>() {

    /**
     * A vendor without details or an id yields "vendor_null".
     */
    override val itemId: String get() = "vendor_" + vendor.vendorDetails?.vendorID
    override val layoutRes: Int get() = R.layout.row_vendor

    override fun createBinding(view: View) = RowVendorBinding.bind(view)

    override fun bind(itemBinding: RowVendorBinding, position: Int) {
        val details = vendor.vendorDetails
        itemBinding.vendorName.text = details?.name
        itemBinding.vendorDescription.text =
            if (details?.isAvailable.equals("false", ignoreCase = true)) details?.notAvailableMessage else details?.description
        itemBinding.vendorRow.setOnClickListener { onClick(vendor) }
    }
}
