/*
 * Shows one category of documents as a list: a header with the category name, followed by one row
 * for each document. Tapping a row opens DocumentOptionsSheet for that document. The screen must
 * be created through newInstance, which puts the category and the document list into the
 * arguments. onViewCreated reads them back and throws if they are missing or of the wrong type.
 */
package com.dalteza.fusionapplication.feature.documents

import ui.adapter.ViewBindingItem
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.model.response.documents.Document
import com.dalteza.fusionapplication.databinding.FragmentDocumentCategoryBinding
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import app.format.addDecoration
import com.dalteza.fusionapplication.feature.documents.getStringArgument
import app.format.setItems
import items.DocumentItem
import items.HeaderItem
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

class DocumentCategoryFragment : CbreFragment(R.layout.fragment_document_category) {

    val binding by viewBinding(FragmentDocumentCategoryBinding::bind)

    private fun onDocumentClick(document: Document) {
        DocumentOptionsSheet.newInstance(document).show(parentFragmentManager, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.setCurrentScreen(activity, ScreenName.DOCUMENTS_DETAIL.key)
        val category = requireArguments().getStringArgument("category")

        val documentArguments = requireArguments()
        // A missing key throws IllegalArgumentException before the type check runs, so an absent
        // value and a wrong type raise different exceptions.
        if (!documentArguments.containsKey("document")) {
            throw IllegalArgumentException("Bundle has no key document")
        }
        // as? can only check that the value is an ArrayList, because element types are erased. A
        // value of any other type throws IllegalStateException.
        val documents = documentArguments.get("document") as? ArrayList<Document>
            ?: throw IllegalStateException("Wrong type found in Bundle for key document")


        binding.toolbar.setTitle(category)

        val items: MutableList<ViewBindingItem<*>> = mutableListOf()
        items += HeaderItem(category)
        // Each row's click lambda captures its own document, so a tap opens options for the
        // matching entry.
        items += documents.map {
            DocumentItem(it.documentName) {
                onDocumentClick(it)
            }
        }

        binding.recyclerview.addDecoration(SpacingItemDecoration(true))


        binding.recyclerview.setItems(items)

    }

    companion object {
        /**
         * The keys "category" and "document" must match the keys that onViewCreated reads.
         */
        fun newInstance(category: String, documents: List<Document>) =
            DocumentCategoryFragment().apply {
                arguments = bundleOf(
                    "category" to category,
                    "document" to documents,
                )
            }
    }
}
