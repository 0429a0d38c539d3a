package items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowDocumentBinding
import ui.adapter.ViewBindingItem

/** One tappable row of the document library: a category or a document, by its name. */
class DocumentItem(private val name: String, private val onClick: () -> Unit) : ViewBindingItem<RowDocumentBinding>() {
    override val itemId get() = "document:$name"
    override val layoutRes get() = R.layout.row_document

    override fun createBinding(view: View) = RowDocumentBinding.bind(view)

    override fun bind(binding: RowDocumentBinding, position: Int) {
        binding.nameLabel.text = name
        binding.root.setOnClickListener { onClick() }
    }
}
