/*
 * Adapter row that shows a checkout section header name in the row_checkout_header layout.
 */
package app.ui.adapter

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowCheckoutHeaderBinding
import ui.adapter.ViewBindingItem

data class CheckoutHeaderAdapterItem(private val name: String) : ViewBindingItem<RowCheckoutHeaderBinding>() {

    private var layoutResId: Int = R.layout.row_checkout_header
    /**
     * The header name is the item id, so headers with equal names share one itemId.
     */
    private var stableId: String = name

    override val itemId: String get() {
        return stableId
    }

    override val layoutRes: Int get() {
        return layoutResId
    }

    override fun bind(binding: RowCheckoutHeaderBinding, position: Int) {
        binding.nameText.text = name
    }

    override fun createBinding(view: View): RowCheckoutHeaderBinding {
        return RowCheckoutHeaderBinding.bind(view)
    }
}
