/*
 * Shows the details of a scanned service request and lets the user confirm a checkout or return.
 * onCreate reads the arguments set by getInstance and starts observing two streams from
 * ScanConfirmationViewModel. onViewCreated then passes the scanned response, mapped by
 * mapToScanConfirmationViewModel, to showConfirmation. Its Loading, Error and Success states
 * arrive in handleState and fill the layout. Tapping the action button calls submitCheckout, and
 * each model posted to the complete stream opens ScanCompleteFragment.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.HeaderWithIconView
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse
import com.dalteza.fusionapplication.databinding.FragmentScanConfirmationBinding
import com.dalteza.fusionapplication.feature.scanservice.complete.ScanCompleteFragment
import com.dalteza.fusionapplication.feature.scanservice.complete.ScanCompleteModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import com.dalteza.fusionapplication.data.model.Resource
import app.servicerequest.ServiceRequestDetails
import timber.log.Timber

@AndroidEntryPoint
class ScanConfirmationFragment : Hilt_ScanConfirmationFragment(R.layout.fragment_scan_confirmation) {
    private val viewModel: ScanConfirmationViewModel by viewModels()
    private val binding by viewBinding(FragmentScanConfirmationBinding::bind)

    private lateinit var scanServiceResponse: ScanServiceResponse
    private lateinit var hash: String
    private lateinit var password: String

    private fun handleState(resource: Resource<ServiceRequestDetails>) {
        when (resource) {
            is Resource.Loading -> showLoading()
            is Resource.Error -> {
                Timber.e(resource.throwable)
                // The message is shown only when both the throwable and its message are non-null,
                // but loading is hidden in every error case.
                resource.throwable?.message?.let { showError(it) }
                hideLoading()
            }

            is Resource.Success -> handleData(resource.data)
        }
    }

    /**
     * hideLoading runs first, so every Success state ends the loading indicator started by a
     * preceding Loading state.
     */
    private fun handleData(serviceRequestDetails: ServiceRequestDetails) {
        hideLoading()
        binding.serviceName.text = serviceRequestDetails.serviceName
        binding.userName.text = serviceRequestDetails.userName
        binding.company.text = serviceRequestDetails.company
        binding.status.text = serviceRequestDetails.status

        // The label joins the status and the id, so a status S with id 42 reads "S (#42)"; past
        // services below use the same form.
        binding.currentServiceInfo.addDetails(
            serviceRequestDetails.currentService.status + " " + "(#${serviceRequestDetails.currentService.id})",
            serviceRequestDetails.currentService.dateAndTime,
            R.drawable.ic_location
        )

        binding.customFieldsView.showCustomFields(
            fields = serviceRequestDetails.customFields,
            avatarFunc = { binding.avatarView.loadAvatar(it) }
        )

        // The three history views share one condition, so an empty services list hides the whole
        // history section, divider and label included.
        binding.historyDivider.isVisible = serviceRequestDetails.services.isNotEmpty()
        binding.historyLabel.isVisible = serviceRequestDetails.services.isNotEmpty()
        binding.serviceHistoryList.isVisible = serviceRequestDetails.services.isNotEmpty()

        // Each past service becomes a new HeaderWithIconView appended to serviceHistoryList, in
        // the order of the services list.
        serviceRequestDetails.services.forEach {
            val view = HeaderWithIconView(requireContext()).apply {
                addDetails(
                    "${it.status} " + "(#${it.id})",
                    it.dateAndTime,
                    R.drawable.ic_location
                )
            }

            binding.serviceHistoryList.addView(view)
        }

        binding.actionButton.text = serviceRequestDetails.actionText
    }

    /**
     * Runs for each value posted to the complete stream and opens ScanCompleteFragment from the
     * hosting activity.
     */
    private fun navigateToCheckoutReturnScreen(model: ScanCompleteModel) {
        ScanCompleteFragment.newInstance(model).display(this.activity, false)
    }

    companion object {
        /**
         * The bundle keys must match those read back in onCreate; the response travels as a
         * Serializable and is cast back there.
         */
        @JvmStatic
        fun getInstance(data: ScanServiceResponse,hash: String,password: String?) =
                    ScanConfirmationFragment().apply {
                arguments = bundleOf("data key" to data,
                    "HASH_KEY" to hash,
                    "PASSWORD_KEY" to password)
            }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the method returns before registering observers and leaves the
        // lateinit fields unset, so onViewCreated depends on the fragment having been built by
        // getInstance.
        arguments?.let {
            scanServiceResponse = it.getSerializable("data key") as ScanServiceResponse
            hash = it.getString("HASH_KEY", "")
            // getString with a default also returns that default when the key maps to null, so a
            // null password from getInstance arrives here as the empty default.
            password = it.getString("PASSWORD_KEY", "")
        } ?: return

        // Registered once in onCreate with the fragment as lifecycle owner, so recreating the view
        // does not add them again.
        viewModel.getStateLiveData().observe(this) { handleState(it) }
        viewModel.getCompleteLiveData().observe(this) { navigateToCheckoutReturnScreen(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a positive configured height overrides the layout height, and toInt truncates the
        // float, so 56.7 becomes 56 pixels.
        if (cbreConfig.getStyle().headerHeight > 0f) {
            binding.headerView.layoutParams.height = cbreConfig.getStyle().headerHeight.toInt()
        }
        binding.backButton.setOnClickListener { onBackPressed() }

        // Each tap starts a new put-then-get sequence in the view model with the stored hash and
        // password.
        binding.actionButton.setOnClickListener {
            viewModel.submitCheckout(scanServiceResponse, hash, password)
        }

        // The scanned response is converted on every view creation, so a recreated view asks the
        // view model to post the confirmation states again.
        val checkoutViewModel = scanServiceResponse.mapToScanConfirmationViewModel()
        viewModel.showConfirmation(checkoutViewModel)
    }
}
