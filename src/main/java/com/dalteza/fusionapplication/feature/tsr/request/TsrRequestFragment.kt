/*
 * Builds the new request form from a TsrFormResponse passed as a Parcelable argument and sends the
 * chosen values through TsrRequestViewModel.submit. Request and issue categories are merged into
 * one list whose index matches the category spinner, and choosing a category rebuilds the
 * subcategory spinner. A picked image is kept as Base64 text in photo until submit. On a
 * successful submission the returned text is shown as a toast and the screen closes.
 */
package com.dalteza.fusionapplication.feature.tsr.request

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.tsr.Category
import com.dalteza.fusionapplication.data.model.response.tsr.TsrFormResponse
import com.dalteza.fusionapplication.databinding.FragmentTsrRequestBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The new request form: company, request or issue, category and subcategory, description, a photo. */
class TsrRequestFragment : Hilt_TsrRequestFragment(R.layout.fragment_tsr_request) {

    companion object {
        private const val FORM_KEY = "form"
        private const val INTEGRATION_KEY = "integration"

        @JvmStatic
        fun newInstance(form: TsrFormResponse, integration: String?): TsrRequestFragment = TsrRequestFragment().apply {
            arguments = bundleOf(FORM_KEY to form, INTEGRATION_KEY to integration)
        }
    }

    private val viewModel: TsrRequestViewModel by viewModels()
    private val binding by viewBinding(FragmentTsrRequestBinding::bind)
    /**
     * Null until an image is picked; a later pick replaces it.
     */
    private var photo: String? = null

    /** One of the device's images, sent with the request as Base64 text and shown on the form. */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { requireContext().contentResolver.openInputStream(it)?.use { s -> s.readBytes() } }
            ?: return@registerForActivityResult
        // Only reached when a URI was returned and its stream opened, so a cancelled pick keeps
        // the previous photo. NO_WRAP keeps the Base64 text on one line.
        photo = Base64.encodeToString(bytes, Base64.NO_WRAP)
        binding.photoPreview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        binding.photoPreview.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a form argument the method stops, leaving the spinners empty and the buttons
        // without listeners.
        val form = arguments?.getParcelable<TsrFormResponse>(FORM_KEY) ?: return
        val integration = arguments?.getString(INTEGRATION_KEY).orEmpty()
        // Requests first, then issues; the type sent is the list the category came from.
        val categories: List<Pair<String, Category>> =
            form.categories.requestCategories.map { "Request" to it } + form.categories.issueCategories.map { "Issue" to it }

        binding.tenantSpinner.adapter = spinnerAdapter(form.tenants.map { it.name })
        // Labels line up with categories by index. With two request categories and one issue
        // category, positions 0 and 1 read "Request: name" and position 2 reads "Issue: name".
        binding.categorySpinner.adapter = spinnerAdapter(categories.map { "${it.first}: ${it.second.name}" })
        binding.categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // A new adapter is set for each selection, so the subcategory choice starts over
                // at the first item of that category.
                binding.subCategorySpinner.adapter =
                    spinnerAdapter(categories[position].second.subCategories.map { it.name })
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        viewModel.submissionObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    Toast.makeText(requireContext(), state.data, Toast.LENGTH_LONG).show()
                    onBackPressed()
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.photoButton.setOnClickListener { pickPhoto.launch("image/*") }
        binding.submitButton.setOnClickListener {
            // With no categories the spinner position is -1 (AdapterView.INVALID_POSITION), so
            // getOrNull returns null and nothing is sent.
            val selected = categories.getOrNull(binding.categorySpinner.selectedItemPosition) ?: return@setOnClickListener
            // Tenant and subcategory are null when their lists are empty or nothing is selected.
            // The type is the "Request" or "Issue" tag paired with the category.
            viewModel.submit(
                integration,
                form.tenants.getOrNull(binding.tenantSpinner.selectedItemPosition),
                selected.first,
                selected.second,
                selected.second.subCategories.getOrNull(binding.subCategorySpinner.selectedItemPosition),
                binding.descriptionInput.text.toString(),
                binding.chargeableCheck.isChecked,
                photo
            )
        }
    }

    /**
     * The dropdown item layout is used both for the closed spinner and for its list.
     */
    private fun spinnerAdapter(items: List<String>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items)
}
