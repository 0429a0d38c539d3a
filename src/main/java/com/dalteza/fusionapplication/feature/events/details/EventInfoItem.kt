/*
 * Shows one row of event details through the ViewBindingItem contract: the item supplies its id,
 * layout and binding, and bind fills the title and text views, hiding each one whose value is null
 * or empty.
 */
package com.dalteza.fusionapplication.feature.events.details

import android.view.View
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowEventInfoBinding
import ui.adapter.ViewBindingItem

/** A titled text row of the event details (the event, its location, the chosen session). */
class EventInfoItem(
    private val id: String,
    val title: String?,
    val text: String?
) : ViewBindingItem<RowEventInfoBinding>() {

    override val itemId: String get() = id
    override val layoutRes: Int get() = R.layout.row_event_info

    override fun createBinding(view: View) = RowEventInfoBinding.bind(view)

    override fun bind(itemBinding: RowEventInfoBinding, position: Int) {
        itemBinding.eventInfoTitle.text = title
        // isVisible set to false collapses the view, so a row with only text leaves no gap for a
        // missing title.
        itemBinding.eventInfoTitle.isVisible = !title.isNullOrEmpty()
        itemBinding.eventInfoText.text = text
        itemBinding.eventInfoText.isVisible = !text.isNullOrEmpty()
    }
}
