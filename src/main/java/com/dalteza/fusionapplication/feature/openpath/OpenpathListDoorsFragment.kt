/*
 * Shows the Openpath door list and ties two fragment-scoped view models to its view. Sync results
 * from provisioningViewModel end the loading state, are logged, and prompt any sync status item in
 * listDoorViewModel's list to refresh. Unlock successes, support requests and Bluetooth, location
 * and permission taps flow from listDoorViewModel to the matching handlers. The Bluetooth and
 * location observers report back into listDoorViewModel, and its listening stops when the view is
 * destroyed.
 */
package com.dalteza.fusionapplication.feature.openpath

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomRecyclerView
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.databinding.FragmentOpenpathListDoorsBinding
import com.dalteza.fusionapplication.feature.mobileaccess.BaseMobileAccessViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.BluetoothObserver
import com.dalteza.fusionapplication.utility.LocationPermissionsObserver
import com.dalteza.fusionapplication.utility.LocationServicesObserver
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.dalteza.fusionapplication.data.model.Resource
import app.format.addDecoration as applyDecoration
import com.dalteza.fusionapplication.feature.mobileaccess.items.SyncStatusItem
import timber.log.Timber

class OpenpathListDoorsFragment : Hilt_OpenpathListDoorsFragment(R.layout.fragment_openpath_list_doors) {

    companion object {
        fun newInstance(): OpenpathListDoorsFragment = OpenpathListDoorsFragment()
    }

    private val binding by viewBinding(FragmentOpenpathListDoorsBinding::bind)
    /**
     * Both models are scoped to this fragment, so they outlive a destroyed view and keep their
     * state when a new view is created.
     */
    val listDoorViewModel by viewModels<OpenpathListDoorViewModel>()
    val provisioningViewModel by viewModels<OpenpathProvisioningViewModel>()

    override fun getViewModel(): BaseMobileAccessViewModel = listDoorViewModel
    override fun getRecyclerView(): CustomRecyclerView = binding.cardsList

    override fun initViewModels() {
        // Observed with the view's lifecycle, so each new view gets one set of observers. The Long
        // in the pair is ignored.
        provisioningViewModel.provisioningStatus.observe(viewLifecycleOwner) { (_, resource) ->
            binding.root.post { hideLoading() }
            if (resource is Resource.Success) {
                val user = resource.data
                Timber.d("User sync process succeeded: ${user.first} ${user.second}")
            } else if (resource is Resource.Error) {
                Timber.e(resource.error, "User sync process failed")
            }

            // Let the sync item in the door list, if shown, pick up the new state
            (listDoorViewModel.items.value?.firstOrNull { item -> item is SyncStatusItem } as? SyncStatusItem)?.refresh()
        }

        listDoorViewModel.unlockResult.observe(viewLifecycleOwner) {
            if (it is Resource.Success) {
                // Errors and null data are ignored here; only the unlocked door's id, type and
                // status are passed on.
                it.data?.let { data -> listDoorViewModel.handleUnlock(data.id, data.type, data.doorStatus) }
            }
        }

        listDoorViewModel.troubleRegisteringEvent.observe(
            viewLifecycleOwner,
        ) {
            // Opens the trouble registering screen over the activity with the Openpath request key
            // and the support text.
            MobileAccessTroubleRegisteringFragment.create(
                "requestOpenpath",
                contactSupportText = getStringFromResourceWrapper(R.string.mobile_access_contact_support),
            ).display(requireActivity())
        }

        listDoorViewModel.bluetoothClickEvent.observe(viewLifecycleOwner) {
            onEnableBleClicked()
        }

        listDoorViewModel.locationClickEvent.observe(viewLifecycleOwner) {
            onOpenLocationSettingsClicked()
        }

        // The settings event leads to the location permission handler, not to a settings screen.
        listDoorViewModel.settingsClickEvent.observe(viewLifecycleOwner) {
            onLocationPermissionClicked()
        }
    }

    override fun addLocationObservers() {
        // Each call builds new observers that replace earlier ones, and each forwards changes to a
        // listDoorViewModel callback; super runs only after all three are set.
        requireContext().let {
            bluetoothObserver = BluetoothObserver(it, listDoorViewModel::bluetoothCallback)
            locationServicesObserver = LocationServicesObserver(it, listDoorViewModel::locationServicesCallback)
            locationPermissionsObserver = LocationPermissionsObserver(it, callback = listDoorViewModel::locationPermissionsCallback)
        }

        super.addLocationObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        with(listDoorViewModel) {
            // Stopped here because the view model lives on after this view is gone.
            stopListening()
        }
    }

    /**
     * Settings open as a bottom sheet on the parent fragment manager, with no tag.
     */
    override fun onMenuClicked() =
        OpenpathSettingsBottomSheet.create().show(parentFragmentManager, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cbreToolbar.setMenuIcon(R.drawable.ic_settings_cog)

        // Adds a spacing decoration of zero to the card list.
        getRecyclerView().applyDecoration(SpacingItemDecoration(0))
    }
}
