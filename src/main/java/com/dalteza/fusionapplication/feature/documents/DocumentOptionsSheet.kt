/*
 * Shows one document's name and description with two actions. View hands the document URL to an
 * activity for ACTION_VIEW and closes the sheet. E-mail asks the view model and follows its
 * emailState, disabling the button and showing the progress bar while the request is loading. The
 * document is read from the arguments on every access, so the sheet must be built with a document
 * in its bundle, as newInstance does.
 */
package com.dalteza.fusionapplication.feature.documents

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.documents.Document
import com.dalteza.fusionapplication.databinding.BottomSheetDocumentOptionsBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * The options for one document of the library: open it, or have it e-mailed to the user
 * (getEmailDocument). The reply's message is shown as a toast and the sheet closes on success.
 */
@AndroidEntryPoint
class DocumentOptionsSheet : Hilt_DocumentOptionsSheet() {

    /**
     * viewModels() scopes this view model to the sheet, so its e-mail state belongs to this sheet
     * and is not shared with the library screen.
     */
    private val viewModel by viewModels<DocumentLibraryViewModel>()
    private var binding: BottomSheetDocumentOptionsBinding? = null

    /**
     * Read again from the arguments on every use, and a missing document throws.
     */
    private val document: Document
        get() = requireArguments().getParcelable(KEY_DOCUMENT)
            ?: throw IllegalStateException("Bundle has no key $KEY_DOCUMENT")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return BottomSheetDocumentOptionsBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local name shadows the field, so the click and observer lambdas keep this view's
        // binding.
        val binding = binding ?: return
        binding.titleLabel.text = document.documentName
        binding.descriptionLabel.text = document.documentDescription
        binding.viewButton.setOnClickListener {
            // Any app registered for the URL's scheme may open the document.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(document.url)))
            dismiss()
        }
        binding.emailButton.setOnClickListener { viewModel.emailDocument(document.documentId) }
        viewModel.emailState.observe(viewLifecycleOwner) { state ->
            binding.progressBar.visibility = if (state is Resource.Loading) View.VISIBLE else View.GONE
            // Disabled while loading, so a second tap cannot send a duplicate request.
            binding.emailButton.isEnabled = state !is Resource.Loading
            when (state) {
                is Resource.Success -> {
                    Toast.makeText(requireContext(), state.data, Toast.LENGTH_LONG).show()
                    // Only success closes the sheet, and an error leaves it open so the user can
                    // try again.
                    dismiss()
                }
                is Resource.Error -> Toast.makeText(requireContext(), state.throwable?.message, Toast.LENGTH_LONG).show()
                else -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val KEY_DOCUMENT = "document"

        @JvmStatic
        fun newInstance(document: Document) = DocumentOptionsSheet().apply {
            // Stored as a Parcelable, which matches the getParcelable read in document.
            arguments = bundleOf(KEY_DOCUMENT to document)
        }
    }
}
