/*
 * Renders one cart line as a row: bind fills the count-and-name text, hides the size text when its
 * label is blank, formats the line total with the optional currency symbol, and wires two click
 * handlers. A tap on the row passes the whole item back, while the remove cross passes only the
 * line's uniqueId.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary.model

import android.view.View
import app.format.formatCurrency
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowCartProductBinding
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import ui.adapter.ViewBindingItem

/**
 * A cart line on the order summary: count, name and size, and the line's total. A tap opens the
 * product's options; the cross removes the line (by its uniqueId).
 */
class CartProductAdapterItem(
    val cartProduct: CartProduct,
    private val currencySymbol: String?,
    private val onClick: (CartProductAdapterItem) -> Unit,
    private val onRemove: (String) -> Unit
) : ViewBindingItem<RowCartProductBinding>() {

    /**
     * The id combines uniqueId, count and total, so the same line with count 2 instead of 1 gets a
     * different id.
     */
    override val itemId: String get() = "cart:${cartProduct.uniqueId}:${cartProduct.count}:${cartProduct.totalItemCost}"
    override val layoutRes: Int get() = R.layout.row_cart_product
    override fun createBinding(view: View) = RowCartProductBinding.bind(view)

    override fun bind(itemBinding: RowCartProductBinding, position: Int) {
        itemBinding.cartProductName.text = "${cartProduct.count} × ${cartProduct.name}"
        itemBinding.cartProductSize.text = cartProduct.sizeLabel
        itemBinding.cartProductSize.visibility = if (cartProduct.sizeLabel.isBlank()) View.GONE else View.VISIBLE
        itemBinding.cartProductCost.text = cartProduct.totalItemCost.formatCurrency(currencySymbol)
        itemBinding.root.setOnClickListener { onClick(this) }
        itemBinding.cartProductRemove.setOnClickListener { onRemove(cartProduct.uniqueId) }
    }
}
