/*
 * Lists the document library entries loaded by DocumentLibraryViewModel and opens
 * DocumentCategoryFragment when the view model publishes a chosen category. Observers are
 * registered in onCreate. In onViewCreated the fragment records analytics, applies the optional
 * title, adds dividers and asks the view model to load. The state stream drives the loading
 * indicator and the list items. The documents stream emits a category name paired with that
 * category's documents.
 */
package com.dalteza.fusionapplication.feature.documents

import ui.adapter.ViewBindingItem
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.documents.Document
import com.dalteza.fusionapplication.databinding.FragmentDocumentLibraryBinding
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import dagger.hilt.android.AndroidEntryPoint
import app.format.addDecoration
import app.format.setItems
import items.ListDividerDecoration
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

@AndroidEntryPoint
class DocumentLibraryFragment : Hilt_DocumentLibraryFragment(R.layout.fragment_document_library) {

    val binding by viewBinding(FragmentDocumentLibraryBinding::bind)
    val viewModel by viewModels<DocumentLibraryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment itself is the lifecycle owner, so these observers are added once per
        // fragment instance and receive values only while the fragment is started.
        viewModel.state.observe(this, ::handleState)
        viewModel.documents.observe(this, ::handleDocuments)
    }

    /**
     * The category name (first) becomes the new screen's header and title, and its documents
     * (second) become the rows.
     */
    private fun handleDocuments(pair: Pair<String, List<Document>>) {
        DocumentCategoryFragment.newInstance(pair.first, pair.second).display(requireActivity())
    }

    /**
     * On Error the throwable is only logged and nothing is shown to the user. On Success the
     * returned items replace the list contents.
     */
    private fun handleState(state: Resource<List<ViewBindingItem<*>>>) = when (state) {
        is Resource.Error -> {
            hideLoading()
            Timber.e(state.throwable)
        }
        is Resource.Loading -> showLoading()
        is Resource.Success -> {
            hideLoading()
            binding.recyclerview.setItems(state.data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.setCurrentScreen(activity, ScreenName.DOCUMENTS.key)
        AnalyticsTracker.trackEvent(context, EventName.DOCUMENT_VIEWED.key, EventCategory.DOCUMENTS.key, null)
        // The title is set only when the argument exists and is non-null, so newInstance(null)
        // leaves the toolbar title unchanged.
        arguments?.getString("title")?.let(binding.toolbar::setTitle)
        binding.recyclerview.addDecoration(ListDividerDecoration())
        // This runs on every view creation, so coming back from the back stack loads the list
        // again.
        viewModel.loadDocuments()
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String?) =
            DocumentLibraryFragment().apply {
                arguments = bundleOf("title" to title)
            }
    }
}
