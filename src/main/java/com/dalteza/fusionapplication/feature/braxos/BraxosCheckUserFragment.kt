/*
 * Checks the user's Braxos token each time the fragment starts and routes the outcome to the next
 * screen. refreshToken runs a connectivity check through UiUtils.checkConnection and, in the block
 * it passes, asks BraxosProvisioningViewModel to load the saved token. tokenResult drives the UI:
 * loading shows a spinner, and success opens the elevator dialog after a 125 ms delay. Errors are
 * mapped by exception type to the confirm-details screen or a "something went wrong" dialog. If
 * the user opens settings from the connection prompt, a flag makes onResume run the check once
 * more.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.UiUtils
import dagger.hilt.android.AndroidEntryPoint
import com.dalteza.fusionapplication.feature.mobileaccess.NetworkConnectionSetting
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber

@AndroidEntryPoint
class BraxosCheckUserFragment :
    Hilt_BraxosCheckUserFragment(R.layout.fragment_mobile_access_check_user) {

    /**
     * Set only by the settings listener below and cleared in onResume before the retry.
     */
    private var shouldRefreshTokenOnResume = false

    val provisioningViewModel: BraxosProvisioningViewModel by viewModels()
    private val networkConnectionSettingParam = NetworkConnectionSetting(
        runOnConnectedStateChange = true,
        networkConnectionListener = object : NetworkConnectionSetting.Listener {
            override fun onOpenSettings() {
                shouldRefreshTokenOnResume = true
            }
        }
    )

    /**
     * The activity is captured now, so the delayed dialog uses the activity present when the error
     * arrived. If the view is already gone, nothing is posted and no dialog appears.
     */
    private fun handleError(resource: Resource.Error<BraxosToken>) {
        val activity = requireActivity()
        view?.postDelayed({
            showErrorDialog(resource, activity)
        }, 125L)
    }

    private fun showErrorDialog(resource: Resource.Error<BraxosToken>, activity: FragmentActivity) {
        when (resource.error) {
            is BraxosNotRegisteredException -> {
                startConfirmDetailsFragment(null)
            }
            is BraxosRefreshTokenException -> {
                // Each button first calls retryRequest. Positive then reloads the saved token,
                // negative goes back, and neutral goes back and opens the support screen.
                showSomethingWentWrongDialog(
                    object : CbreModalDialog.ModalDialogListener {
                        override fun onPositiveClick() {
                            provisioningViewModel.retryRequest()
                            provisioningViewModel.loadSavedToken()
                        }

                        override fun onNegativeClick() {
                            provisioningViewModel.retryRequest()
                            onBackPressed()
                        }

                        override fun onNeutralClick() {
                            provisioningViewModel.retryRequest()
                            onBackPressed()
                            MobileAccessTroubleRegisteringFragment.newInstance(
                                "requestBraxos",
                                message = getStringFromResourceWrapper(R.string.mobile_access_contact_support)
                            ).display(activity)
                        }
                    }
                )
            }
            is BraxosRefreshTokenExpiredException -> {
                // The expired-token exception is handed on so the confirm screen receives it,
                // unlike the not-registered case, which passes null.
                startConfirmDetailsFragment(resource.error as BraxosTokenException)
            }
            else -> {
                // Any other error closes this fragment by popping the back stack when the dialog
                // is dismissed, and logs the error.
                showSomethingWentWrongDialog(
                    object : CbreModalDialog.ModalDialogListener {
                        override fun onDismiss() {
                            parentFragmentManager.popBackStack()
                            Timber.e(resource.error, "undefined error during provisioning")
                        }
                    }
                )
            }
        }
    }

    private fun initObservers() {
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Any
        // result that is neither loading nor error counts as success.
        provisioningViewModel.tokenResult.observe(viewLifecycleOwner) {
            if (it is Resource.Loading) {
                showLoading()
            } else if (it is Resource.Error) {
                handleError(it)
            } else {
                view?.postDelayed({
                    showElevatorDialog()
                }, 125L)
            }
        }
    }

    private fun showElevatorDialog() {
        activity?.let { BraxosElevatorFragment.create().display(it, false) }
    }

    private fun refreshToken() {
        UiUtils.checkConnection(
            context,
            networkConnectionSettingParam,
            false,
            analytics
        ) {
            provisioningViewModel.loadSavedToken()
        }
    }

    /**
     * Calls retryRequest before showing the confirm screen, as every error path that leaves this
     * screen does.
     */
    private fun startConfirmDetailsFragment(tokenException: BraxosTokenException?) {
        provisioningViewModel.retryRequest()
        BraxosConfirmDetailsFragment.create(tokenException)
            .display(requireActivity(), false)
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefreshTokenOnResume) {
            // Reset before refreshing so that one visit to settings triggers only one extra check.
            shouldRefreshTokenOnResume = false
            refreshToken()
        }
    }

    override fun onStart() {
        super.onStart()
        refreshToken()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
    }

    companion object {
        @JvmStatic
        fun newInstance(): BraxosCheckUserFragment = BraxosCheckUserFragment()
    }
}
