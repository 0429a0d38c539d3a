/*
 * Adapter row that binds a booking's title, description and amount strings into the
 * row_booking_details layout through view binding.
 */
package app.ui.adapter

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowBookingDetailsBinding
import ui.adapter.ViewBindingItem

data class BookingAdapterItem(private val title: String,
                              private val description: String,
                              private val amount: String) : ViewBindingItem<RowBookingDetailsBinding>() {

    private val layoutResId: Int = R.layout.row_booking_details
    /**
     * The title doubles as the item id, so two rows with the same title report the same itemId.
     */
    private var stableId: String = title

    override val itemId: String get() = stableId

    override val layoutRes: Int get() = layoutResId

    /**
     * Each call overwrites all three text views, so a recycled view shows none of its previous
     * row's text.
     */
    override fun bind(binding: RowBookingDetailsBinding, position: Int) {
        binding.titleText.text = title
        binding.descriptionText.text = description
        binding.amountText.text = amount
    }

    override fun createBinding(view: View) = RowBookingDetailsBinding.bind(view)
}
