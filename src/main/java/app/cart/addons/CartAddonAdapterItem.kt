/*
 * Renders one addon line in the cart: the name with its category, an out-of-stock label, and the
 * total cost with an arrow showing which way the price changed. The name and cost styles are
 * chosen first from the stock flags of the addon and its parent product, then from the count, then
 * from the price change. Clicking the name passes uniqueProductId to the supplied callback.
 */
package app.cart.addons

import android.view.View
import androidx.core.content.ContextCompat
import app.format.applyForegroundColorToSpannable
import app.format.boldString
import app.format.colorString
import app.format.formatCurrency
import app.format.setCompoundDrawables
import app.format.strikethroughString
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.ordering.SelectType
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.RowCartAddonBinding

data class CartAddonAdapterItem(
    override val id: String,
    val uniqueProductId: String,
    override val categoryId: String,
    val categoryName: String?,
    val name: String?,
    val productCount: Int,
    val cost: Float,
    val currencySymbol: String,
    val type: SelectType,
    override val isOutOfStock: Boolean,
    val isParentProductOutOfStock: Boolean,
    val isParentProductRemoved: Boolean,
    val priceChange: Float,
    val isRequired: Boolean,
    val onAddonClicked: (String) -> Unit
) : BaseAddonItem<RowCartAddonBinding>(
    id, uniqueProductId, categoryId, categoryName, name, productCount, cost, currencySymbol, type,
    isOutOfStock, isParentProductOutOfStock, isParentProductRemoved, priceChange, isRequired, onAddonClicked
) {
    override var layoutRes = R.layout.row_cart_addon
    /**
     * The item is keyed by id, while the click callback receives uniqueProductId instead.
     */
    override var itemId = id

    override fun bind(viewBinding: RowCartAddonBinding, position: Int) {
        val context = viewBinding.root.context
        // For name "Fries" and categoryName "Sides" this gives "Fries (Sides)".
        val productName = "$name ($categoryName)"
        var productSpannable: CharSequence = productName

        with(viewBinding.addonName) {
            // The first matching branch wins. If both parent flags are set, the name is struck
            // through and grey. If any out-of-stock flag is set, it is grey only. A zero count
            // gives strike-through only. Otherwise the plain name is kept.
            if (isParentProductRemoved && isParentProductOutOfStock) {
                productSpannable = applyForegroundColorToSpannable(productName.strikethroughString(), ContextCompat.getColor(context, R.color.button_disabled))
            } else if (isParentProductOutOfStock || isOutOfStock) {
                productSpannable = productName.colorString(ContextCompat.getColor(context, R.color.button_disabled))
            } else if (productCount == 0) {
                productSpannable = productName.strikethroughString()
            }

            text = productSpannable
            setOnClickListener { onAddonClicked(uniqueProductId) }
        }

        viewBinding.addonStatus.visibility = if (isOutOfStock) View.VISIBLE else View.GONE

        // The shown cost is the line total: a cost of 1.5 with productCount 3 is formatted as 4.5
        // with currencySymbol.
        val costText = (cost * productCount).formatCurrency(currencySymbol)
        var costSpannable: CharSequence = costText

        with(viewBinding.addonCost) {
            // Cost styling ignores isParentProductRemoved. A non-zero priceChange bolds the cost
            // only when the addon is in stock and its count is not zero.
            if (isParentProductOutOfStock || isOutOfStock) {
                costSpannable = applyForegroundColorToSpannable(costText.strikethroughString(), ContextCompat.getColor(context, R.color.button_disabled))
            } else if (productCount == 0) {
                costSpannable = costText.strikethroughString()
            } else if (priceChange != 0f) {
                costSpannable = costText.boldString()
            }

            text = costSpannable
            // This padding separates the cost text from the arrow drawable that is set below.
            compoundDrawablePadding = UiUtils.dpToPx(6f, context).toInt()
        }

        when {
            // The arrow follows priceChange's sign even on struck or greyed costs; zero shows
            // no arrow.
            priceChange < 0 -> viewBinding.addonCost.setCompoundDrawables(ContextCompat.getDrawable(context, R.drawable.ic_arrow_down))
            priceChange > 0 -> viewBinding.addonCost.setCompoundDrawables(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up))
            else -> viewBinding.addonCost.setCompoundDrawables(null)
        }
    }

    override fun createBinding(view: View): RowCartAddonBinding {
        return RowCartAddonBinding.bind(view)
    }
}
