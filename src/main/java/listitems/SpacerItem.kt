package listitems

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowSpacerBinding
import ui.adapter.ViewBindingItem

/** A blank gap between a list's sections; no divider is drawn above it. */
class SpacerItem(private val key: String) : ViewBindingItem<RowSpacerBinding>() {
    override val itemId: String get() = "spacer:$key"
    override val layoutRes: Int get() = R.layout.row_spacer
    override fun createBinding(view: View) = RowSpacerBinding.bind(view)
    override fun bind(itemBinding: RowSpacerBinding, position: Int) = Unit
}
