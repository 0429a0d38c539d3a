/*
 * Shows the proxy access screen as a list of cards built by ProxyCardsViewModel, with a toolbar
 * cog that opens the proxy settings bottom sheet. In onCreate the fragment observes the view
 * model's card state and its one-off events, turning them into list binds, Bluetooth or location
 * settings screens, permission requests or the support screen. Lifecycle observers feed location
 * and Bluetooth changes back into the view model. Each resume refreshes the cards, rechecks
 * location permissions, may start BLE services and installs a reader error listener on
 * ProxyManager, which pause removes again.
 */
package com.dalteza.fusionapplication.feature.proxy.cards

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentProxyCardsBinding
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsBottomSheet
import com.dalteza.fusionapplication.utility.BluetoothObserver
import com.dalteza.fusionapplication.utility.LocationServicesObserver
import com.dalteza.fusionapplication.utility.PermissionUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import ui.adapter.ViewBindingItem
import app.format.ContextUtils
import app.format.bindItems
import app.format.addDecoration
import timber.log.Timber

class ProxyCardsFragment : Hilt_ProxyCardsFragment(R.layout.fragment_proxy_cards) {
    private val viewModel: ProxyCardsViewModel by viewModels()

    private val binding by viewBinding(FragmentProxyCardsBinding::bind)

    /**
     * Only active while the fragment is resumed, because onResume installs it on ProxyManager and
     * onPause clears it. Each reader error opens a modal whose contact-support action passes the
     * error's code and type to the trouble-registering screen.
     */
    private val errorListener = ProxyManager.ReaderErrorListener { readerError ->
        CbreModalDialog.newInstance(
            CbreModalDialog.DisplayMode.MOBILE_ACCESS_ERROR,
            object : CbreModalDialog.ModalDialogListener {
                override fun onContactSupportClicked() {
                    MobileAccessTroubleRegisteringFragment.newInstance(
                        hex = readerError.errorCode,
                        text = readerError.errorType,
                        getStringFromResourceWrapper(R.string.mobile_access_contact_support)
                    ).display(requireActivity())
                }
            }
        ).show(parentFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These observers use the fragment itself as lifecycle owner, so they are registered once
        // per fragment instance rather than once per view.
        viewModel.cardsState.observe(this, ::handleState)
        viewModel.bleSettingsEvent.observe(this) {
            context?.let { ContextUtils.openBluetoothSettings(it) }
        }
        viewModel.locationPermissionEvent.observe(this) {
            PermissionUtils.requestLocationPermission(requireActivity(), sharedPrefWrapper)
        }
        viewModel.locationServiceSettingsEvent.observe(this) {
            context?.let { ContextUtils.openLocationSettings(it) }
        }
        // Both observers are tied to the fragment lifecycle and push location and Bluetooth state
        // changes into the view model through the passed method references.
        lifecycle.addObserver(
            LocationServicesObserver(
                requireContext(),
                viewModel::setLocationPermissionGranted,
            )
        )
        lifecycle.addObserver(BluetoothObserver(requireContext(), viewModel::onBleStateChanged))
        viewModel.contactSupportEvent.observe(this) {
            // Only a non-null event opens the support screen, and the view model is told it was
            // handled before the screen is displayed.
            if (it != null) {
                viewModel.onContactSupportHandled()
                MobileAccessTroubleRegisteringFragment.newInstance(
                    "requestProxyAccess",
                    contactSupportText = getStringFromResourceWrapper(R.string.mobile_access_contact_support)
                ).display(requireActivity())
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Clearing the listener here means reader errors raised while this screen is paused open
        // no dialog from it.
        ProxyManager.errorListener = null
    }

    override fun onResume() {
        super.onResume()

        viewModel.refreshCards()
        checkLocationPermission()
        ProxyManager.errorListener = errorListener
    }

    private fun checkLocationPermission() {
        val noLocationPermission =
            PermissionUtils.isAnyPermissionMissing(
                requireContext(),
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        // Missing foreground location also counts as missing background location, so this flag is
        // true whenever noLocationPermission is. Below Android 10 (Q) background location is not
        // checked on its own. For example, with foreground granted on API 29 and background
        // denied, this yields true.
        val noBgLocationPermission = noLocationPermission || if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionUtils.isAnyPermissionMissing(
                requireContext(),
                AppConsts.BACKGROUND_LOCATION_PERMISSIONS
            )
        } else {
            false
        }

        when {
            // Foreground permission is checked first: without it only the general warning is shown
            // and BLE services are not started. With foreground granted, BLE services may start,
            // and the card shows the background warning, or is hidden with null once every
            // permission is granted.
            noLocationPermission -> viewModel.showLocationServiceCard(R.string.mobile_access_location_warning)
            noBgLocationPermission -> {
                viewModel.showLocationServiceCard(R.string.mobile_access_location_bg_warning)
                if (ProxyManager.updateSignalEnabled(requireContext())) {
                    ProxyManager.startBleServices(requireContext())
                }
            }
            else -> {
                viewModel.showLocationServiceCard(null)
                if (ProxyManager.updateSignalEnabled(requireContext())) {
                    ProxyManager.startBleServices(requireContext())
                }
            }
        }
    }

    /**
     * Returns Unit? only because the when is used as an expression. Loading shows the spinner but
     * still binds any data it carries, so earlier items can stay visible during a refresh.
     */
    private fun handleState(state: Resource<List<ViewBindingItem<*>>>): Unit? = when (state) {
        is Resource.Success -> {
            handleData(state.data)
        }
        is Resource.Loading -> {
            showLoading()
            state.data?.let {
                binding.cardsList.bindItems(it)
            }
        }
        is Resource.Error -> {
            handleError(state.throwable?.localizedMessage)
        }
    }

    private fun handleData(data: List<ViewBindingItem<*>>) {
        hideLoading()
        binding.cardsList.bindItems(data)
    }

    /**
     * An error only hides the loading view and logs the message, so the list keeps whatever items
     * were bound before.
     */
    private fun handleError(errorMessage: String?) {
        hideLoading()
        errorMessage?.let { Timber.d(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The spacing decoration is added once per created view, so recreated views start without
        // duplicates.
        binding.cardsList.addDecoration(SpacingItemDecoration(true))
        binding.toolbar.setMenuIcon(R.drawable.ic_settings_cog)
        binding.toolbar.setOnMenuClickListener {
            ProxySettingsBottomSheet.newInstance().show(parentFragmentManager, null)
        }
    }

    companion object {
        fun newInstance(): ProxyCardsFragment {
            return ProxyCardsFragment()
        }
    }
}
