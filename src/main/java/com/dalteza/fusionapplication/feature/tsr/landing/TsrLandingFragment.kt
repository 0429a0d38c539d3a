/*
 * Opens the tenant service request screens for one integration, which is read with the title from
 * the arguments that newInstance writes. The new request button stays disabled until
 * TsrLandingViewModel delivers the form, then opens TsrRequestFragment with it. The my requests
 * button works at once and needs only the integration.
 */
package com.dalteza.fusionapplication.feature.tsr.landing

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentTsrLandingBinding
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestFragment
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * Tenant service requests: loads the building's request form (companies, categories) from the
 * integration, then offers a new request or the user's requests.
 */
class TsrLandingFragment : Hilt_TsrLandingFragment(R.layout.fragment_tsr_landing) {

    companion object {
        const val INTEGRATION_KEY = "integration"

        @JvmStatic
        fun newInstance(title: String?, integration: String?): TsrLandingFragment = TsrLandingFragment().apply {
            arguments = bundleOf("title" to title, INTEGRATION_KEY to integration)
        }
    }

    private val viewModel: TsrLandingViewModel by viewModels()
    private val binding by viewBinding(FragmentTsrLandingBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing integration argument becomes an empty string, which is passed on unchanged.
        val integration = arguments?.getString(INTEGRATION_KEY).orEmpty()
        arguments?.getString("title")?.let { cbreToolbar?.setTitle(it) }
        // Disabled on every view creation, until a form arrives from the fetch below.
        binding.newRequestButton.isEnabled = false
        viewModel.tsrFormObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // With no data the lambda returns early and the button stays disabled.
                    val form = state.data ?: return@observe
                    binding.newRequestButton.isEnabled = true
                    // Set on each success, so the button opens the latest form.
                    binding.newRequestButton.setOnClickListener {
                        TsrRequestFragment.newInstance(form, integration).display(activity)
                    }
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.myRequestsButton.setOnClickListener {
            TsrRequestGroupsFragment.newInstance(integration).display(activity)
        }
        // Fetched on every view creation.
        viewModel.fetchTsrForm(integration)
    }
}
