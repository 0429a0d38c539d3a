/*
 * Shows a section title row in an addons list by binding the title string into the row's title
 * view.
 */
package app.cart.addons

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowAddonsHeaderBinding
import ui.adapter.ViewBindingItem

data class AddonsHeaderAdapterItem(
    val title: String
) : ViewBindingItem<RowAddonsHeaderBinding>() {
    override val layoutRes = R.layout.row_addons_header
    /**
     * The title is also the item's identifier, so two headers with the same title share one
     * itemId.
     */
    override var itemId = title

    override fun bind(viewBinding: RowAddonsHeaderBinding, position: Int) {
        viewBinding.title.text = title
    }

    override fun createBinding(view: View): RowAddonsHeaderBinding {
        return RowAddonsHeaderBinding.bind(view)
    }
}
