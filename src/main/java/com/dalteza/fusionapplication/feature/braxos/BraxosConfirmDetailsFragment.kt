/*
 * The user's name, e-mail and mobile number are shown for checking, and the continue button asks
 * the provisioning view model for a PIN for the configured building. The idResult observer then
 * drives the screen: a success moves on to BraxosPinFragment, and an error shows a generic dialog.
 * A link in the caption opens the profile screen through MainActivity, so wrong details can be
 * corrected before a PIN is requested.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentMobileAccessRegisterBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shown when the user is not registered or the token expired: the user confirms the profile
 * details, a PIN is requested for the building and the PIN screen opens.
 */
@AndroidEntryPoint
class BraxosConfirmDetailsFragment :
    Hilt_BraxosConfirmDetailsFragment(R.layout.fragment_mobile_access_register) {

    companion object {
        private const val TOKEN_ERROR = "tokenError"

        /**
         * The token exception may be null; it is stored as a Serializable in the arguments bundle,
         * which the fragment manager keeps when the fragment is recreated.
         */
        fun create(tokenException: BraxosTokenException?): BraxosConfirmDetailsFragment =
            BraxosConfirmDetailsFragment().apply {
                arguments = Bundle().apply { putSerializable(TOKEN_ERROR, tokenException) }
            }
    }

    private val binding by viewBinding(FragmentMobileAccessRegisterBinding::bind)
    private val provisioningViewModel: BraxosProvisioningViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The details the lift system matches the user by; a link to the profile screen mends them.
        val user = cbreConfig.userModel
        // Null or blank parts are dropped before joining, so a name "A", e-mail "a@x" and no
        // mobile give the two lines "A\na@x" with no empty third line.
        binding.email.text = listOf(user.name, user.emailAddress, user.mobileNumber)
            .filterNot { it.isNullOrBlank() }.joinToString("\n")
        binding.profileLink.isVisible = true
        binding.profileLink.movementMethod = LinkMovementMethod.getInstance()
        // The lambda runs when the link is tapped; the safe cast means nothing happens if the host
        // activity is not MainActivity.
        binding.profileLink.text = createLinkSpan(
            resources, getString(R.string.braxos_details_caption),
            getMyProfileTitle(requireContext(), cbreConfig), cbreConfig.theme.accentColor
        ) {
            (activity as? MainActivity)?.startFragmentOnAction("my_profile", UiUtils.findMenuModel(activity, "my_profile"), null)
        }
        binding.continueButton.isVisible = true
        binding.continueButton.setOnClickListener {
            // Only the request is started here; its outcome arrives through the idResult observer
            // below.
            provisioningViewModel.requestPin(cbreConfig.buildingData.buildingID)
        }
        // A Loading whose data is null or 0 leaves the loading indicator as it is; only a non-zero
        // value shows it.
        provisioningViewModel.idResult.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> if (it.data != null && it.data != 0L) showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Answered once: back from the PIN screen shows these details again.
                    provisioningViewModel.cancelRequest()
                    BraxosPinFragment.create().display(requireActivity(), false)
                }
                is Resource.Error -> {
                    hideLoading()
                    // Every error, whatever its cause, gets the same generic dialog, and the user
                    // stays on this screen to try again.
                    showSomethingWentWrongDialog(null)
                }
            }
        }
    }
}
