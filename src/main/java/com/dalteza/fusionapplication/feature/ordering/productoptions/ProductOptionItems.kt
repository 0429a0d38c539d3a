/*
 * Row items for the product options list, each built by ProductOptionsPresenter with the data to
 * show and a callback. The items keep no state of their own. A tap only calls back, the presenter
 * changes its choices and then builds and presents a fresh list of items. The choice and quantity
 * rows put their checked state or count into itemId, so a changed row gets a new id.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions

import android.view.View
import app.format.formatCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.ordering.Product
import com.dalteza.fusionapplication.databinding.RowProductOptionChoiceBinding
import com.dalteza.fusionapplication.databinding.RowProductOptionHeaderBinding
import com.dalteza.fusionapplication.databinding.RowProductOptionQuantityBinding
import com.dalteza.fusionapplication.databinding.RowProductOptionRemoveBinding
import com.squareup.picasso.Picasso
import ui.adapter.ViewBindingItem

/** The product at the top of its options: picture, name, description, price and, when it has any, a link to its attributes. */
class ProductHeaderItem(
    private val product: Product,
    private val currencySymbol: String,
    private val onAttributesClick: () -> Unit
) : ViewBindingItem<RowProductOptionHeaderBinding>() {
    override val itemId: String get() = "product:${product.productID}"
    override val layoutRes: Int get() = R.layout.row_product_option_header
    override fun createBinding(view: View) = RowProductOptionHeaderBinding.bind(view)

    override fun bind(itemBinding: RowProductOptionHeaderBinding, position: Int) {
        itemBinding.productName.text = product.productName
        itemBinding.productDescription.text = product.description
        // soldOut is a string flag, and only "1" counts as sold out; a null or blank soldOutText
        // falls back to the generic sold-out string.
        itemBinding.productPrice.text = if (product.soldOut == "1") {
            product.soldOutText?.takeIf { it.isNotBlank() } ?: itemBinding.root.context.getString(R.string.sold_out)
        } else {
            // Shows the first price list entry's price, or no text when there is no price list.
            product.priceList?.firstOrNull()?.price?.formatCurrency(currencySymbol)
        }
        if (product.imgUrl.isNullOrBlank()) {
            itemBinding.productImage.visibility = View.GONE
        } else {
            itemBinding.productImage.visibility = View.VISIBLE
            Picasso.get().load(product.imgUrl).into(itemBinding.productImage)
        }
        // The link is hidden when attributes is null or empty, but its listener is set either way.
        itemBinding.productAttributes.visibility = if (product.attributes.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemBinding.productAttributes.setOnClickListener { onAttributesClick() }
    }
}

/** One choice of a size or option group: ticked when chosen, greyed out when sold out; a tap toggles it. */
class OptionChoiceItem(
    private val id: String,
    private val label: String?,
    private val price: Float,
    private val currencySymbol: String,
    private val checked: Boolean,
    private val enabled: Boolean,
    private val onToggle: () -> Unit
) : ViewBindingItem<RowProductOptionChoiceBinding>() {
    override val itemId: String get() = "choice:$id:$checked"
    override val layoutRes: Int get() = R.layout.row_product_option_choice
    override fun createBinding(view: View) = RowProductOptionChoiceBinding.bind(view)

    override fun bind(itemBinding: RowProductOptionChoiceBinding, position: Int) {
        itemBinding.optionCheck.text = label
        itemBinding.optionCheck.isChecked = checked
        itemBinding.optionCheck.isEnabled = enabled
        // A disabled choice reads as sold out, and a free choice shows no price: an extra costing
        // 0.50 shows its formatted price, one costing 0 shows nothing.
        itemBinding.optionPrice.text = if (!enabled) {
            itemBinding.root.context.getString(R.string.sold_out)
        } else if (price != 0f) price.formatCurrency(currencySymbol) else null
        // The box shows the presenter's choice: a tap is reported, and the list redraws the result.
        itemBinding.optionCheck.setOnClickListener {
            // Resetting to the bound state undoes the box's own toggle, so a tap on an already
            // ticked single-group choice leaves it ticked until the list is redrawn.
            itemBinding.optionCheck.isChecked = checked
            onToggle()
        }
    }
}

/** The quantity with minus and plus buttons; it never goes below 1. */
class QuantityItem(
    private val count: Int,
    private val onCountChanged: (Int) -> Unit
) : ViewBindingItem<RowProductOptionQuantityBinding>() {
    override val itemId: String get() = "quantity:$count"
    override val layoutRes: Int get() = R.layout.row_product_option_quantity
    override fun createBinding(view: View) = RowProductOptionQuantityBinding.bind(view)

    override fun bind(itemBinding: RowProductOptionQuantityBinding, position: Int) {
        itemBinding.quantityCount.text = count.toString()
        // At count 1 the minus button is disabled, so the lowest value it can send is 1; plus has
        // no upper limit here.
        itemBinding.quantityMinus.isEnabled = count > 1
        itemBinding.quantityMinus.setOnClickListener { onCountChanged(count - 1) }
        itemBinding.quantityPlus.setOnClickListener { onCountChanged(count + 1) }
    }
}

/** Shown when a cart line is edited: removes it from the cart. */
class RemoveFromCartItem(private val onRemove: () -> Unit) : ViewBindingItem<RowProductOptionRemoveBinding>() {
    /**
     * A fixed id is enough because the presenter adds at most one such row to a list.
     */
    override val itemId: String get() = "remove"
    override val layoutRes: Int get() = R.layout.row_product_option_remove
    override fun createBinding(view: View) = RowProductOptionRemoveBinding.bind(view)

    override fun bind(itemBinding: RowProductOptionRemoveBinding, position: Int) {
        itemBinding.removeFromCart.setOnClickListener { onRemove() }
    }
}
