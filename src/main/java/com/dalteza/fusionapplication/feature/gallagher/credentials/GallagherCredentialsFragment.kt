/*
 * Shows a list of view items supplied by the view model and routes device-state changes and
 * view-model events to other screens and settings pages. onCreate builds the view model,
 * subscribes to its item state and one-shot events, and adds lifecycle observers for location
 * services, Bluetooth, NFC and location permissions, which feed state back into it. Item state
 * arrives as Resource values that drive the loading indicator and the list. The view model is
 * asked to start polling on every resume.
 */
package com.dalteza.fusionapplication.feature.gallagher.credentials

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.databinding.FragmentGallagherCredentialsBinding
import com.dalteza.fusionapplication.feature.gallagher.registration.GallagherRegistrationFragment
import com.dalteza.fusionapplication.feature.gallagher.settings.GallagherSettingsBottomSheet
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.BluetoothObserver
import com.dalteza.fusionapplication.utility.LocationPermissionsObserver
import com.dalteza.fusionapplication.utility.LocationServicesObserver
import com.dalteza.fusionapplication.utility.NfcObserver
import com.dalteza.fusionapplication.utility.PermissionUtils
import com.mellarel.security.mobileaccess.BluetoothScanMode
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.addDecoration
import com.dalteza.fusionapplication.feature.mobileaccess.goToLocationSettings
import app.format.setItems
import com.dalteza.fusionapplication.feature.mobileaccess.openConnectedDeviceSettings
import com.dalteza.fusionapplication.feature.mobileaccess.openSettings
import gallagher.GallagherManager
import com.dalteza.fusionapplication.data.model.Resource
import timber.log.Timber
import ui.adapter.ViewBindingItem

class GallagherCredentialsFragment : CbreFragment(R.layout.fragment_gallagher_credentials) {

    lateinit var viewModel: GallagherCredentialsViewModel

    private var screenTitle: String? = null

    /**
     * Computed once per fragment instance; the same array goes to the permission request, the
     * permissions observer and the contentEquals check in checkLocationPermission, so all three
     * use one set.
     */
    private val foregroundPermissions = PermissionUtils.getLocationPermissions()

    private val binding by viewBinding(FragmentGallagherCredentialsBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so it lives across configuration changes; the factory receives
        // the resource wrapper and the application context holder.
        viewModel = ViewModelProvider(
            this,
            GallagherCredentialsViewModelFactory(resourceWrapper, AppContextHolder.getInstance())
        ).get(GallagherCredentialsViewModel::class.java)

        // Observed with the fragment rather than a view lifecycle as owner, because these
        // subscriptions are made in onCreate, before any view exists.
        viewModel.getItems().observe(this) { handleState(it) }
        viewModel.getLocationPermissionWarningEvent().observe(this) { newAccess() }
        viewModel.getOpenBleSettingsEvent().observe(this) { context?.openConnectedDeviceSettings() }
        viewModel.getOpenNfcSettingsEvent().observe(this) { context?.openSettings(Settings.ACTION_NFC_SETTINGS) }
        viewModel.getBleWarningEventLive().observe(this) { contactSupport() }
        viewModel.getRequestLocationPermissionEvent().observe(this) {
            PermissionUtils.requestBackgroundLocation(requireActivity(), sharedPrefWrapper, this.foregroundPermissions)
        }
        viewModel.getGoToLocationServicesEvent().observe(this) { context?.goToLocationSettings() }

        // Each observer is tied to the fragment lifecycle and reports through a view-model
        // callback; the permissions observer instead calls checkLocationPermission with a
        // permissions array.
        val obsReg = this.lifecycle
        val ctx = requireContext()
        obsReg.addObserver(LocationServicesObserver(ctx, viewModel::setLocationServicesAvailable))
        obsReg.addObserver(BluetoothObserver(ctx, viewModel::onBleStateChanged))
        obsReg.addObserver(NfcObserver(ctx, viewModel::onNfcStateChanged))
        obsReg.addObserver(LocationPermissionsObserver(ctx, this.foregroundPermissions, this::checkLocationPermission))
    }

    /**
     * Maps the reported permissions array to a warning in the view model. contentEquals compares
     * elements in order, so the same permissions in a different order match neither branch and
     * fall to else. The foreground test runs first: if the array equals foregroundPermissions, the
     * foreground warning is set and scanning is not updated, even if the background test would
     * also pass.
     */
    private fun checkLocationPermission(permissions: Array<String>) {
        val activity = requireActivity()
        // True only on API 29 (Q) or later, when the scan mode is not FOREGROUND_ONLY and the
        // array matches the background set; below API 29 this branch never runs.
        val hasBackgroundPermissions = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && GallagherManager.getScanMode() != BluetoothScanMode.FOREGROUND_ONLY
                && permissions.contentEquals(AppConsts.backgroundLocationPermissions)
        val hasForegroundPermission = permissions.contentEquals(this.foregroundPermissions)
        when {
            hasForegroundPermission -> {
                viewModel.setCount(R.string.mobile_access_location_warning)
            }
            hasBackgroundPermissions -> {
                viewModel.setCount(R.string.mobile_access_location_bg_warning)
                GallagherManager.updateScanning(activity.application)
            }
            else -> {
                // Neither case matched, so the warning is cleared with null and scanning is
                // refreshed, as in the background branch.
                viewModel.setCount(null)
                GallagherManager.updateScanning(activity.application)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the settings pages opened by the events
        // above.
        viewModel.startPolling()
    }

    /**
     * Runs on the BLE warning event and opens the trouble-registering screen with the
     * contact-support message.
     */
    private fun contactSupport() {
        val contactSupport = MobileAccessTroubleRegisteringFragment.newInstance(
            "requestGallagherAccess",
            message = getStringFromResourceWrapper(R.string.mobile_access_contact_support)
        )
        contactSupport.display(requireActivity())
    }


    private fun newAccess() {
        // screenTitle is null until onViewCreated reads the arguments, and stays null if no title
        // was passed.
        GallagherRegistrationFragment.create(screenTitle).display(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.credentialsList.addDecoration(SpacingItemDecoration(true))
        binding.toolbar.setMenuIcon(R.drawable.ic_settings_cog)
        binding.toolbar.setOnMenuClickListener {
            GallagherSettingsBottomSheet.newInstance().show(
                parentFragmentManager,
                null
            )
        }

        // Must use the same key as newInstance; a missing or null title leaves the toolbar title
        // unchanged.
        screenTitle = arguments?.getString("title")
        screenTitle?.let { binding.toolbar.setTitle(it) }
    }


    private fun handleData(data: List<ViewBindingItem<*>>) {
        hideLoading()
        binding.credentialsList.setItems(data)
    }

    /**
     * Only logs at debug level, and a null message logs nothing; the loading indicator is hidden
     * in either case.
     */
    private fun handleError(error: String?) {
        hideLoading()
        error?.let { Timber.d(it) }
    }

    private fun handleState(dataState: Resource<out List<ViewBindingItem<*>>>) {
        when (dataState) {
            is Resource.Loading -> showLoading()
            is Resource.Success -> handleData(dataState.data)
            is Resource.Error -> handleError(dataState.error?.localizedMessage)
        }
    }

    companion object {
        /**
         * title may be null; it is stored under "title", the key that onViewCreated reads back.
         */
        fun newInstance(title: String?): GallagherCredentialsFragment {
            val args = bundleOf(
                "title" to title
            )
            val fragment = GallagherCredentialsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
