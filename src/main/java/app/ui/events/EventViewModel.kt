/*
 * Describes one event row in a list and fills its ItemEventBinding views. layoutRes names the row
 * layout, createBinding wraps a view of that layout, and bind copies the fields held here into the
 * binding. The read-more button and the description's link handler both report this row's itemId
 * through onReadMoreClicked.
 */
package app.ui.events

import android.view.View

import app.format.formatHtmlSpacing
import app.format.setClickableHtml
import app.format.setOptionalText

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.events.EventSession
import com.dalteza.fusionapplication.utility.UiUtils

import java.util.ArrayList

import com.dalteza.fusionapplication.databinding.ItemEventBinding

import ui.adapter.ViewBindingItem

data class EventViewModel(
    override var itemId: String,
    val title: String?,
    val description: String?,
    val image: String?,
    val costInfo: String,
    val costColour: Int,
    val location: String,
    val lastTransactionDateTime: String?,
    val eventOrderingInfoText: String,
    val sessionList: ArrayList<EventSession>?,
    val onReadMoreClicked: (String) -> Unit
) : ViewBindingItem<ItemEventBinding>() {
    override var layoutRes: Int = R.layout.item_event

    override fun createBinding(view: View): ItemEventBinding {
        return ItemEventBinding.bind(view)
    }

    override fun bind(viewBinding: ItemEventBinding, position: Int) {
        viewBinding.readMore.setOnClickListener { onReadMoreClick() }
        viewBinding.imageHeaderView.setup(
            title = title,
            subtitle = location,
            imageUrl = image,
        )

        // The cost badge's current background is passed through UiUtils.applyBackgroundTint with
        // costColour, and the result is set back.
        viewBinding.eventCost.apply {
            text = costInfo
            background = UiUtils.applyBackgroundTint(
                background,
                costColour)
        }

        viewBinding.eventOrderingInfo.text = eventOrderingInfoText

        // description may be null; it goes through formatHtmlSpacing before it is shown as
        // clickable HTML.
        val formattedDescription = description.formatHtmlSpacing()
        viewBinding.eventDescription.setClickableHtml(
            htmlContent = formattedDescription,
            linkHandler = { onDescriptionClick() }
        )

        // The last-transaction line uses setOptionalText because the time may be null.
        viewBinding.eventLastTransaction.setOptionalText(lastTransactionDateTime)
    }

    private fun onReadMoreClick() {
        onReadMoreClicked(itemId)
    }

    private fun onDescriptionClick() {
        onReadMoreClicked(itemId)
    }
}
