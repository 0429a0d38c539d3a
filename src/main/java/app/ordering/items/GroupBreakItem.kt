package app.ordering.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowSpacerBinding
import ui.adapter.ViewBindingItem

/** A blank gap that ends a group of menu sections; no divider is drawn above it (DividerDecoration). */
class GroupBreakItem(private val key: String) : ViewBindingItem<RowSpacerBinding>() {
    override val itemId: String get() = "GroupBreakItem:$key"
    override val layoutRes: Int get() = R.layout.row_spacer
    override fun createBinding(view: View): RowSpacerBinding = RowSpacerBinding.bind(view)
    override fun bind(itemBinding: RowSpacerBinding, position: Int) = Unit
}
