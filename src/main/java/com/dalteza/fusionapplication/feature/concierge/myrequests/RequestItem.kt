/*
 * Binds one request's values into a row_concierge_request view through RowConciergeRequestBinding.
 * The adapter identifies rows by itemId and inflates layoutRes. Both clicks go to lambdas supplied
 * at construction, so the row itself holds no navigation logic.
 */
package com.dalteza.fusionapplication.feature.concierge.myrequests

import android.view.View
import androidx.core.view.isVisible
import app.format.loadImage
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowConciergeRequestBinding
import ui.adapter.ViewBindingItem

/**
 * A request of "my requests": the service, its state in the state's colour, when it was made and
 * its reference; loans also show a button for the QR code.
 */
class RequestItem(
    val id: String,
    val title: String?,
    val imageUrl: String?,
    val currentState: String?,
    val stateColour: Int,
    val requestedOn: String?,
    val reference: String?,
    val showViewQrBtn: Boolean,
    val onItemClick: () -> Unit,
    val onStatusClick: () -> Unit
) : ViewBindingItem<RowConciergeRequestBinding>() {

    /**
     * For id "42" this gives "request_42".
     */
    override val itemId: String get() = "request_$id"
    override val layoutRes: Int get() = R.layout.row_concierge_request

    override fun createBinding(view: View) = RowConciergeRequestBinding.bind(view)

    override fun bind(itemBinding: RowConciergeRequestBinding, position: Int) {
        // A null or empty URL hides the image, but loadImage is still called with that value.
        itemBinding.requestImage.isVisible = !imageUrl.isNullOrEmpty()
        itemBinding.requestImage.loadImage(imageUrl)
        itemBinding.requestTitle.text = title
        itemBinding.requestState.text = currentState
        // stateColour is passed straight to setTextColor, so it must be a resolved colour value,
        // not a resource id.
        itemBinding.requestState.setTextColor(stateColour)
        itemBinding.requestRequestedOn.text = requestedOn
        itemBinding.requestReference.text = reference
        itemBinding.requestViewQrBtn.isVisible = showViewQrBtn
        // Listeners are set on every bind and replace those of whichever item a recycled row
        // showed before.
        itemBinding.requestViewQrBtn.setOnClickListener { onStatusClick() }
        itemBinding.requestRow.setOnClickListener { onItemClick() }
    }
}
