/*
 * Shows the success screen, which lets the user go on to the presence screen only while Bluetooth
 * is on. The fragment acts as the presenter's view. It registers itself through setListener when
 * the view is created and again on resume, and clears that registration on pause, so presenter
 * updates made while paused reach no UI. Bluetooth state reaches the presenter in two ways: a
 * direct checkBluetoothState poll, and a lifecycle observer that feeds State values through
 * DallanexSuccessBluetoothCallback. In both cases the presenter then sets the button's enabled
 * flag and shows or hides the error note.
 */
package com.dalteza.fusionapplication.feature.dallanex.success_screen

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPresenceFragment
import com.dalteza.fusionapplication.utility.BluetoothObserver
import com.dalteza.fusionapplication.databinding.KastleSuccessBinding
import app.format.openBluetoothSettings

class DallanexSuccessFragment : CbreFragment(R.layout.fragment_dallanex_registration_success), DallanexSuccessPresenter.DallanexSuccessView {
    companion object {
        fun create() = DallanexSuccessFragment()
        fun newInstance() = DallanexSuccessFragment()
    }

    private val binding: KastleSuccessBinding by viewBinding(DallanexSuccessBindingFactory)

    /**
     * Created with the fragment rather than the view, so one presenter serves every view the
     * fragment inflates.
     */
    private val presenter = DallanexSuccessPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added in onCreate, so the observer is registered once per fragment instance and not on
        // every view recreation.
        lifecycle.addObserver(BluetoothObserver(requireContext(), DallanexSuccessBluetoothCallback(presenter)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.WHITE)

        presenter.setListener(this)
        DallanexUtils.setup()
        presenter.checkBluetoothState()

        binding.startUsingButton.setOnClickListener {
            presenter.openPresenceScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.setListener(this)
        // Polled again on resume because updates were dropped while the listener was null, and
        // Bluetooth may have been switched in settings meanwhile.
        presenter.checkBluetoothState()
        (activity as? MainActivity)?.setBottomNavigationVisibility(View.VISIBLE)
    }

    override fun onPause() {
        super.onPause()
        presenter.setListener(null)
    }

    override fun navigateToDallanexPresenceScreen() {
        DallanexPresenceFragment.create().display(activity, false)
    }

    override fun enableStartUsingButton(enabled: Boolean) {
        binding.startUsingButton.isEnabled = enabled
    }

    override fun launchBluetoothSettings() {
        context?.openBluetoothSettings()
    }

    override fun displayBluetoothError(show: Boolean) {
        binding.cvDeviceRegistrationNote.visibility = if (show) View.VISIBLE else View.GONE
        // The click handler is attached whether the note is being shown or hidden.
        binding.cvDeviceRegistrationNote.setOnPositiveClick {
            presenter.openBluetoothSettings()
        }
    }
}
