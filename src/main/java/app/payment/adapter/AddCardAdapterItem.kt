/*
 * Shows a fixed add-card row whose itemId is the constant AddCard; binding only attaches a click
 * listener that calls onClicked with no arguments.
 */
package app.payment.adapter

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.AddCardItemBinding

data class AddCardAdapterItem(private val onClicked: () -> Unit): ViewBindingItem<AddCardItemBinding>(){
    override var itemId: String = "AddCard"
    override val layoutRes: Int = R.layout.add_card_item
    override fun createBinding(view: View): AddCardItemBinding {
        val binding = AddCardItemBinding.bind(view)
        return binding
    }
    override fun bind(viewBinding: AddCardItemBinding, position: Int) {
        // Set again on every bind, replacing the listener from any earlier bind of the same view.
        viewBinding.root.setOnClickListener {
            onClicked()
        }
    }
}
