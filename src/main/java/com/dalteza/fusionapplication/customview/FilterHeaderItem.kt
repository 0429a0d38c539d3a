/*
 * A list item that shows a filter section header, binding the title it was built with into the
 * header view of the filter_header layout.
 */
package com.dalteza.fusionapplication.customview

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.FilterHeaderBinding
import ui.adapter.ViewBindingItem

class FilterHeaderItem(private val title: String) : ViewBindingItem<FilterHeaderBinding>() {

    private var label: String = title

    /**
     * The id is the title text itself, so two headers built with the same title report the same
     * id.
     */
    override val itemId: String get() {
        return label
    }

    override val layoutRes: Int = R.layout.filter_header

    override fun bind(viewBinding: FilterHeaderBinding, position: Int) {
        viewBinding.headerView.setHeader(title)
    }

    override fun createBinding(view: View): FilterHeaderBinding {
        return FilterHeaderBinding.bind(view)
    }
}
