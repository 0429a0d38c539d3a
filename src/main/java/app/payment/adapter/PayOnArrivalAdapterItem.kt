/*
 * Binds the pay-on-arrival option row: it may replace the title with a supplied label, reports a
 * tap through onClicked with this row's itemId, and shows or hides the selected badge according to
 * isSelected.
 */
package app.payment.adapter

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import com.dalteza.fusionapplication.databinding.PayOnArrivalItemBinding
import app.format.isNotBlankText
import app.format.show

data class PayOnArrivalAdapterItem(
    private var onArrivalLabel: String?,
    private val isSelected: Boolean,
    private val onClicked: (String) -> Unit
)
    :ViewBindingItem<PayOnArrivalItemBinding>(){

    /**
     * Set from the enum name, so a tap delivers "ON_ARRIVAL" to onClicked.
     */
    override var itemId: String = PaymentType.ON_ARRIVAL.name

    override val layoutRes: Int = R.layout.pay_on_arrival_item

    override fun createBinding(view: View): PayOnArrivalItemBinding {
        val binding = PayOnArrivalItemBinding.bind(view)
        return binding
    }

    override fun bind(viewBinding: PayOnArrivalItemBinding, position: Int) {

        // When isNotBlankText is false for the label, the title is not touched and keeps the text
        // the view already has.
        if(onArrivalLabel.isNotBlankText()) {
            viewBinding.title.text = onArrivalLabel
        }
        viewBinding.root.setOnClickListener {
            onClicked(itemId)
        }
        if (isSelected) {
            show(viewBinding.selectedBadge)
        } else {
            viewBinding.selectedBadge.visibility = View.GONE
        }
    }

}
