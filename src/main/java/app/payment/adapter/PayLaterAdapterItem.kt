/*
 * Binds the pay-later option row: a tap reports this row's itemId through onClicked, and the
 * selected badge is shown or set to GONE according to isSelected.
 */
package app.payment.adapter

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType
import com.dalteza.fusionapplication.databinding.PayLaterItemBinding
import app.format.show

data class PayLaterAdapterItem(private val isSelected: Boolean,
                               private val onClicked: (String) -> Unit):
        ViewBindingItem<PayLaterItemBinding>(){

    /**
     * The enum constant's name, so onClicked receives the string "LATER", which matches
     * PaymentType.LATER.name.
     */
    override var itemId: String = PaymentType.LATER.name

    override val layoutRes: Int = R.layout.pay_later_item

    override fun createBinding(view: View): PayLaterItemBinding{
        val binding = PayLaterItemBinding.bind(view)
        return binding
    }

    override fun bind(viewBinding: PayLaterItemBinding, position: Int) {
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
