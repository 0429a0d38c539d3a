/*
 * Shows the vendor menu's info row and calls onClick when its button is tapped.
 */
package app.ui.adapters

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowVendorInfoBinding
import ui.adapter.ViewBindingItem

/** The vendor menu's row that opens the vendor's details. */
class VendorInfoItem(private val onClick: () -> Unit) : ViewBindingItem<RowVendorInfoBinding>() {

    /**
     * The id is fixed, so every instance of this row reports the same id.
     */
    override val itemId: String get() = "VendorInfoItem"

    override val layoutRes: Int = R.layout.row_vendor_info

    override fun bind(itemBinding: RowVendorInfoBinding, position: Int) {
        // Each bind sets a new listener on the button, which replaces any listener from an earlier
        // bind.
        itemBinding.vendorInfoButton.setOnClickListener { onClick() }
    }

    override fun createBinding(view: View): RowVendorInfoBinding = RowVendorInfoBinding.bind(view)
}
