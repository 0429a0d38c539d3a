/*
 * One row of a vendor's availability list, showing a days-of-week label next to its opening and
 * closing time. The adapter builds the binding from the inflated view with createBinding and then
 * passes it to bind.
 */
package lorritix

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.VendorAvailabilityItemBinding
import ui.adapter.ViewBindingItem

data class AvailabilityItem(val daysOfWeek: String,
                            val openCloseTime: String) : ViewBindingItem<VendorAvailabilityItemBinding>() {

  override val layoutRes: Int
    get() = R.layout.vendor_availability_item

  /**
   * The days text serves as the item id, so two rows with the same days text share an id.
   */
  override val itemId: String
    get() = daysOfWeek

  override fun createBinding(view: View): VendorAvailabilityItemBinding {
    return VendorAvailabilityItemBinding.bind(view)
  }

  override fun bind(viewBinding: VendorAvailabilityItemBinding, position: Int) {
    viewBinding.daysText.text = daysOfWeek
    viewBinding.timeText.text = openCloseTime
  }
}
