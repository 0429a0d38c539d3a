/*
 * The screen wires BraxosElevatorViewModel's live data to the list and dialogs. Beacon scanning
 * starts once the view exists, and each finished refresh starts another, so refreshing goes on
 * until onDestroyView stops it. A floor emitted by the view model calls a car, and a finished call
 * resets the call state and refreshes again. Car-group options open a selection dialog whose
 * choice is written back to the elevator row. The Bluetooth, location and permission click events
 * go to the base screen's handlers.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.fusionapplication.common.SelectionDialogFragment
import com.dalteza.fusionapplication.common.SelectionListener
import ui.adapter.ItemAdapter
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.FragmentBraxosElevatorBinding
import com.dalteza.fusionapplication.feature.mobileaccess.BaseMobileAccessViewModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * The elevator screen: finds the nearest beacon, loads its floors and calls a car to the chosen
 * floor; the called car is shown in [BraxosElevatorCalledDialog].
 */
@AndroidEntryPoint
class BraxosElevatorFragment : Hilt_BraxosElevatorFragment(R.layout.fragment_braxos_elevator) {

    companion object {
        fun create(): BraxosElevatorFragment = BraxosElevatorFragment()
    }

    private val binding by viewBinding(FragmentBraxosElevatorBinding::bind)
    private val viewModel: BraxosElevatorViewModel by viewModels()

    override fun getViewModel(): BaseMobileAccessViewModel = viewModel
    override fun getRecyclerView(): RecyclerView = binding.elevatorList

    override fun initViewModels() {
        // Each floor the view model emits is passed straight to callCar, with no confirmation
        // step.
        viewModel.getFloorLiveData().observe(viewLifecycleOwner) { floor -> viewModel.callCar(floor) }
        // The row's destination picker: the chosen floor becomes the row's selection.
        viewModel.getCargroupsResultLiveData().observe(viewLifecycleOwner) { options ->
            SelectionDialogFragment.create(options, elevatorRow()?.getSelectedIndex() ?: -1, object : SelectionListener {
                override fun onSelection(position: Int) {
                    elevatorRow()?.setSelectedIndex(position)
                }
            }).show(parentFragmentManager, null)
        }
        // This observer keeps the loop going: each completed refresh starts the next one.
        viewModel.getRefreshDoneLiveData().observe(viewLifecycleOwner) { viewModel.refreshBeacons() }
        viewModel.getCallDoneLiveData().observe(viewLifecycleOwner) {
            // The call state is reset before refreshing, so the next floor choice starts from a
            // clean call.
            viewModel.resetCallCar()
            viewModel.refreshBeacons()
        }
        viewModel.getSpecialLiveData().observe(viewLifecycleOwner) { (floor, car) ->
            if (floor.isNotEmpty()) {
                BraxosElevatorCalledDialog.create(floor, car) {
                    viewModel.resetSpecial()
                }.show(parentFragmentManager, null)
            }
        }
        viewModel.bluetoothClickEvent.observe(viewLifecycleOwner) { onEnableBleClicked() }
        viewModel.locationClickEvent.observe(viewLifecycleOwner) { onOpenLocationSettingsClicked() }
        viewModel.settingsClickEvent.observe(viewLifecycleOwner) { onLocationPermissionClicked() }
    }

    /**
     * The first BraxosElevatorItem among the adapter's items, or null if the adapter is not an
     * ItemAdapter or holds no such item.
     */
    private fun elevatorRow(): BraxosElevatorItem? =
        (binding.elevatorList.adapter as? ItemAdapter)?.getItems()?.filterIsInstance<BraxosElevatorItem>()?.firstOrNull()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scanning must be running before the first refresh, which starts the refresh loop.
        viewModel.startBeaconScanning(requireContext())
        viewModel.refreshBeacons()
    }

    override fun onDestroyView() {
        // The refresh is stopped before the view is torn down, so the loop driven by
        // getRefreshDoneLiveData ends with the view.
        viewModel.stopRefresh()
        super.onDestroyView()
    }
}
