package listitems

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowFooterTextBinding
import ui.adapter.ViewBindingItem

/** A note closing a list, in small grey text; no divider is drawn above it. */
class FooterItem(private val text: String) : ViewBindingItem<RowFooterTextBinding>() {
    override val itemId: String get() = "footer:$text"
    override val layoutRes: Int get() = R.layout.row_footer_text
    override fun createBinding(view: View) = RowFooterTextBinding.bind(view)
    override fun bind(itemBinding: RowFooterTextBinding, position: Int) {
        itemBinding.footerText.text = text
    }
}
