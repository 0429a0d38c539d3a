/*
 * Shows a list section's header row, with its title in the filter header view.
 */
package app.ui.adapters

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.FilterHeaderBinding
import ui.adapter.ViewBindingItem

/** A list section's header row: its title in the filter header view. */
class SectionHeaderItem(label: String) : ViewBindingItem<FilterHeaderBinding>() {

    val title: String = label

    /**
     * The id is built from the title, so two headers with the same title get the same id.
     */
    override val itemId: String get() = "SectionHeaderItem:$title"

    override val layoutRes: Int = R.layout.filter_header

    override fun bind(itemBinding: FilterHeaderBinding, position: Int) {
        itemBinding.headerView.setHeader(title)
    }

    override fun createBinding(view: View): FilterHeaderBinding = FilterHeaderBinding.bind(view)
}
