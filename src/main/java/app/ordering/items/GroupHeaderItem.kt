package app.ordering.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.FilterHeaderBinding
import ui.adapter.ViewBindingItem

/** The title over a group of menu sections; no divider is drawn above it (DividerDecoration). */
class GroupHeaderItem(val title: String) : ViewBindingItem<FilterHeaderBinding>() {
    override val itemId: String get() = "GroupHeaderItem:$title"
    override val layoutRes: Int get() = R.layout.filter_header
    override fun createBinding(view: View): FilterHeaderBinding = FilterHeaderBinding.bind(view)
    override fun bind(itemBinding: FilterHeaderBinding, position: Int) {
        itemBinding.headerView.setHeader(title)
    }
}
