package com.dalteza.fusionapplication.feature.ordering.ordersummary.model

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowFooterTextBinding
import ui.adapter.ViewBindingItem

/** The cart's nutrition note (e.g. its products' energy), in small grey text under the lines. */
class CartNutritionAdapterItem(private val text: String) : ViewBindingItem<RowFooterTextBinding>() {
    override val itemId: String get() = "nutrition:$text"
    override val layoutRes: Int get() = R.layout.row_footer_text
    override fun createBinding(view: View) = RowFooterTextBinding.bind(view)
    override fun bind(itemBinding: RowFooterTextBinding, position: Int) {
        itemBinding.footerText.text = text
    }
}
