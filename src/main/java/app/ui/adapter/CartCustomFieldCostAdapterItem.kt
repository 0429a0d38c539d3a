/*
 * Adapter row that shows a custom field's name and its cost as a currency string. The
 * showPriceChange flag decides which of the two app.format currency formatters renders the cost.
 */
package app.ui.adapter

import android.view.View
import app.format.formatNegativeCurrency
import app.format.formatSignedCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowCartCustomFieldCostAdapterItemBinding
import ui.adapter.ViewBindingItem

data class CartCustomFieldCostAdapterItem(
        private val id: String,
        private val name: String,
        private val cost: Float,
        private val currencySymbol: String,
        private val showPriceChange: Boolean
) : ViewBindingItem<RowCartCustomFieldCostAdapterItemBinding>() {

    private var layoutResId: Int = R.layout.row_cart_custom_field_cost_adapter_item
    /**
     * The id given at construction is the item id, so rows for the same field keep one identity
     * across list updates.
     */
    private var stableId: String = id

    override val itemId: String get() {
        return stableId
    }

    override val layoutRes: Int get() {
        return layoutResId
    }

    override fun bind(binding: RowCartCustomFieldCostAdapterItemBinding, position: Int) {
        binding.nameText.text = name
        // Both formatters receive the same cost and symbol. Only the flag decides between
        // formatSignedCurrency and formatNegativeCurrency.
        binding.costText.text =
                if(showPriceChange) formatSignedCurrency(cost, currencySymbol)
                else formatNegativeCurrency(cost, currencySymbol)
    }

    override fun createBinding(view: View): RowCartCustomFieldCostAdapterItemBinding {
        return RowCartCustomFieldCostAdapterItemBinding.bind(view)
    }
}
