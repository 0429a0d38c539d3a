package items

import android.view.View
import app.format.loadImage
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowOrderHistoryBinding
import ui.adapter.ViewBindingItem

/**
 * One past food order in the order history: vendor, date, total, status; a tap opens the receipt
 * and, while the order may still be cancelled, a cancel button.
 */
data class OrderHistoryItem(
    override val itemId: String,
    val vendorName: String?,
    val vendorBanner: String?,
    val orderDate: String?,
    val total: String,
    val statusText: String?,
    val isCancellable: Boolean,
    val onClick: () -> Unit,
    val onCancel: () -> Unit,
) : ViewBindingItem<RowOrderHistoryBinding>() {

    override val layoutRes: Int get() = R.layout.row_order_history

    override fun createBinding(view: View): RowOrderHistoryBinding = RowOrderHistoryBinding.bind(view)

    override fun bind(binding: RowOrderHistoryBinding, position: Int) {
        binding.vendorImage.loadImage(vendorBanner)
        binding.vendorName.text = vendorName
        binding.orderDate.text = orderDate
        binding.orderTotal.text = total
        binding.orderStatus.text = statusText
        binding.cancelOrderButton.visibility = if (isCancellable) View.VISIBLE else View.GONE
        binding.cancelOrderButton.setOnClickListener { onCancel() }
        binding.root.setOnClickListener { onClick() }
    }
}
