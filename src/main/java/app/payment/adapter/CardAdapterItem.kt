/*
 * Binds one saved payment card into a card_item row: the brand icon from
 * UserUtils.getBrandDrawable, the expiry text, the last four digits and a selected badge. A tap
 * passes this item's itemId to onCardClicked, so the caller identifies the card by that id.
 */
package app.payment.adapter

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UserUtils
import com.dalteza.fusionapplication.databinding.CardItemBinding
import app.format.colorString
import app.format.concatSpannables
import app.format.copyString
import app.format.show

data class CardAdapterItem(override var itemId: String,
                           private val brand: String,
                           private val last4: String,
                           private val expDate: String,
                           private val isDefault: Boolean,
                           private val isSelected: Boolean,
                           private val onCardClicked: (String) -> Unit)
    : ViewBindingItem<CardItemBinding>() {

    override val layoutRes: Int = R.layout.card_item

    override fun createBinding(view: View): CardItemBinding {
        val binding = CardItemBinding.bind(view)
        return binding
    }
    override fun bind(viewBinding: CardItemBinding, position: Int) {
        val context = viewBinding.root.context
        val creditCardTypeDrawable = UserUtils.getBrandDrawable(brand, context)

        viewBinding.cardTypeImage.setImageDrawable(creditCardTypeDrawable)
        viewBinding.expiryDate.text = expDate
        viewBinding.root.setOnClickListener {
            onCardClicked.invoke(itemId)
        }
        // For a default card the text is last4 followed by the card_default string in the
        // status_complete colour, joined by concatSpannables; otherwise it is last4 alone.
        viewBinding.cardNumber.text =  if(isDefault) {
            val defaultString = context.resources.getString(R.string.card_default)
            concatSpannables(copyString(last4), colorString(defaultString, context.getColor(R.color.status_complete)))
        } else {
            copyString(last4)
        }
        if (isSelected) {
            show(viewBinding.selectedBadge)
        } else {
            // Hiding in the else branch means a view bound again with isSelected false loses a
            // badge shown by an earlier bind.
            viewBinding.selectedBadge.visibility = View.GONE
        }
    }
}
