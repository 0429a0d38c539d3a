/*
 * Describes one loading bay row in a view-binding list. bind fills the image header and picks the
 * opening-hours text from the availability flag and the description. Row clicks go back through
 * the onClick callback with the bay id, and itemId derived from that id gives the list a stable
 * identity per bay.
 */
package com.dalteza.fusionapplication.feature.loadingbay.bays.model

import android.view.View
import app.format.boldString
import app.format.createBoldSpan
import app.format.isNotBlankText
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.AdjustableImageHeaderView
import java.io.Serializable
import com.dalteza.fusionapplication.databinding.RowLoadingBayBinding
import ui.adapter.ViewBindingItem

class LoadingBayAdapterItem(
    private val id: Int,
    val name: String,
    private val buildingInfo: String,
    val isAvailable: Boolean,
    private val imageUrl: String?,
    private val openingHoursDescription: String,
    private val onClick: (Int) -> Unit
) : ViewBindingItem<RowLoadingBayBinding>(), Serializable {

    override val layoutRes: Int = R.layout.row_loading_bay
    /**
     * The identity string is the bay id, so two items with the same id are treated as the same
     * row.
     */
    override val itemId: String = id.toString()

    override fun bind(viewBinding: RowLoadingBayBinding, position: Int) {
        val resources = viewBinding.root.resources
        viewBinding.run {
            imageHeaderView.setup(name, buildingInfo, imageUrl)
            // Available bays show the open text with the hours. Closed bays with a description get
            // a partly bold closed text. Closed bays with a blank description show only a bold
            // generic closed word.
            openingHoursText.text = when {
                isAvailable -> resources.getString(R.string.loading_bay_open, openingHoursDescription)
                openingHoursDescription.isNotBlankText() -> {
                    // Only the "closed" prefix is bold, the opening hours stay regular
                    val text = resources.getString(R.string.loading_bay_closed, openingHoursDescription)
                    // Assumes the description ends the formatted string: a 20-character text with
                    // an 11-character description gives 9, so the bold span runs from 0 to 9.
                    val boldStartIndex = text.length - openingHoursDescription.length
                    text.createBoldSpan(0, boldStartIndex)
                }
                else -> resources.getString(R.string.common_closed).boldString()
            }
            // The listener is set on every bind, so a recycled view always reports the id of the
            // item bound last.
            root.setOnClickListener(::onRowClick)
        }
    }

    override fun createBinding(view: View): RowLoadingBayBinding {
        return RowLoadingBayBinding.bind(view)
    }

    private fun onRowClick(view: View) {
        onClick(id)
    }
}
