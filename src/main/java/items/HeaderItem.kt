package items

import android.view.View
import app.format.bindText
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowDocumentHeaderBinding
import ui.adapter.ViewBindingItem

/** A bold section heading in an item list (the document library's shelves and categories). */
data class HeaderItem(private val title: String?) : ViewBindingItem<RowDocumentHeaderBinding>() {
    override val itemId get() = "header:$title"
    override val layoutRes get() = R.layout.row_document_header

    override fun createBinding(view: View) = RowDocumentHeaderBinding.bind(view)

    override fun bind(binding: RowDocumentHeaderBinding, position: Int) {
        binding.titleLabel.bindText(title)
    }
}
