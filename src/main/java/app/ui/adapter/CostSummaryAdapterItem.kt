/*
 * Adapter row that passes a full order cost breakdown to a costSummaryView in one call. It can
 * also zero that view's top padding. The amounts arrive as nullable strings and are handed on
 * without being formatted here. isLoading and removeTopPadding default to false.
 */
package app.ui.adapter

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowOrderingCostSummaryBinding
import ui.adapter.ViewBindingItem

data class CostSummaryAdapterItem(
        private val subTotal: String?,
        private val tax: String?,
        val taxName: String?,
        val taxInclusive: Boolean,
        private val promotion: String?,
        val delivery: String?,
        val totalCost: String?,
        private val promoCode: String?,
        val message: String?,
        private val tip: String?,
        private val isLoading: Boolean = false,
        private val removeTopPadding: Boolean = false
) : ViewBindingItem<RowOrderingCostSummaryBinding>() {

    private val layoutResId = R.layout.row_ordering_cost_summary
    /**
     * The id is a fixed constant, so every instance reports the same itemId whatever its contents.
     */
    private var stableId: String = "CostSummaryViewModel"

    override val itemId: String get() {
        return stableId
    }

    override val layoutRes: Int get() {
        return layoutResId
    }

    override fun bind(binding: RowOrderingCostSummaryBinding, position: Int) {
        // The arguments are positional and include several nullable strings next to each other.
        // Their order must match the parameter order of setCostSummary.
        binding.costSummaryView.setCostSummary(
                subTotal,
                tax,
                taxName,
                taxInclusive,
                promotion,
                delivery,
                totalCost,
                promoCode,
                message,
                tip,
                isLoading
        )
        // Only the top padding is changed; left, right and bottom are read back from the view and
        // kept. When the flag is false, the padding is left as it is.
        if (removeTopPadding) {
            binding.costSummaryView.setPadding(
                    binding.costSummaryView.paddingLeft,
                    0,
                    binding.costSummaryView.paddingRight,
                    binding.costSummaryView.paddingBottom
            )
        }
    }

    override fun createBinding(view: View): RowOrderingCostSummaryBinding {
        return RowOrderingCostSummaryBinding.bind(view)
    }
}
