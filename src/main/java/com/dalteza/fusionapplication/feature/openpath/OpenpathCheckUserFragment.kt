package com.dalteza.fusionapplication.feature.openpath

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment
import com.dalteza.fusionapplication.utility.UiUtils
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Provisions the device for the building (the host's Openpath-style getMobileToken) and opens the
 * door list once the user is synced; a failed provisioning leads to the access request screen.
 */
@AndroidEntryPoint
class OpenpathCheckUserFragment : Hilt_OpenpathCheckUserFragment(R.layout.fragment_mobile_access_check_user) {
    companion object {
        fun newInstance(): OpenpathCheckUserFragment = OpenpathCheckUserFragment()
    }

    val provisioningViewModel: OpenpathProvisioningViewModel by viewModels()

    /** The door list opens once, whichever sync emission comes first. */
    private var doorsShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        provisioningViewModel.provisioningStatus.observe(this) { (_, resource) ->
            if (resource is Resource.Success && !doorsShown) {
                doorsShown = true
                hideLoading()
                OpenpathListDoorsFragment.newInstance().display(activity, false)
            }
        }
        provisioningViewModel.outcome.observe(this) { resource ->
            when (resource) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> hideLoading()
                is Resource.Error -> {
                    hideLoading()
                    Timber.e(resource.error)
                    MobileAccessRequestAccessFragment.newInstance("requestOpenpath").display(activity, false)
                }
            }
        }
        UiUtils.whenReady(activity) {
            provisioningViewModel.startProvisioning(UiUtils.getSessionCache(requireContext()).buildingData.buildingID)
        }
    }
}
