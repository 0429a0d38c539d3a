/*
 * Binds one bay request to a row and reports a cancel tap to the owner through onCancel, with that
 * request.
 */
package com.dalteza.fusionapplication.feature.loadingbay.myrequests

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.loadingbay.BayRequest
import com.dalteza.fusionapplication.databinding.RowBayRequestBinding
import ui.adapter.ViewBindingItem

/** One row of [MyBayRequestsFragment]: bay, date and time, status; the cancel button shows while the request may be cancelled. */
class BayRequestAdapterItem(
    private val request: BayRequest,
    private val onCancel: (BayRequest) -> Unit
) : ViewBindingItem<RowBayRequestBinding>() {

    /**
     * Taken from the request id, so two items for the same request share one id.
     */
    override val itemId: String get() = request.id.toString()
    override val layoutRes: Int get() = R.layout.row_bay_request

    override fun createBinding(view: View): RowBayRequestBinding = RowBayRequestBinding.bind(view)

    override fun bind(itemBinding: RowBayRequestBinding, position: Int) {
        itemBinding.bayName.text = request.loadingBay.name
        itemBinding.bayDate.text = "${request.accessDate} ${request.startTime}"
        // A request with no status shows an empty label.
        itemBinding.bayStatus.text = request.status?.getFormattedText(itemBinding.root.context) ?: ""
        itemBinding.cancelButton.visibility = if (request.isCancellable) View.VISIBLE else View.GONE
        // Set on every bind, even while hidden, so the click always carries this item's request.
        itemBinding.cancelButton.setOnClickListener { onCancel(request) }
    }
}
