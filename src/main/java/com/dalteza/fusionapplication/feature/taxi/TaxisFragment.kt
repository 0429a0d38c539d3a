/*
 * Shows each taxi rank as a text row built in code, from the Resource states that TaxisViewModel
 * publishes. Data is fetched when the view is created and again on the refresh button. Loading,
 * success and error switch the progress indicator, rebuild the list or show a message.
 */
package com.dalteza.fusionapplication.feature.taxi

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.databinding.FragmentTaxisBinding
import com.dalteza.fusionapplication.feature.taxi.model.LocationModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** Taxi rank status: each rank with its state (taxis waiting, busy, very busy, no data) and counts. */
class TaxisFragment : Hilt_TaxisFragment(R.layout.fragment_taxis) {

    companion object {
        @JvmStatic
        fun newInstance(title: String?): TaxisFragment = TaxisFragment().apply {
            arguments = bundleOf("title" to title)
        }
    }

    private val viewModel: TaxisViewModel by viewModels()
    private val binding by viewBinding(FragmentTaxisBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("title")?.let { cbreToolbar?.setTitle(it) }
        // Observing with viewLifecycleOwner stops updates once the view and its binding are gone.
        viewModel.taxisObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Clearing first means a reload replaces the rows instead of appending to
                    // them. Only generalLocations is used, so each rank appears once.
                    binding.rankList.removeAllViews()
                    state.data?.generalLocations?.forEach { binding.rankList.addView(rankView(it)) }
                }
                is Resource.Error -> {
                    hideLoading()
                    // An error without a message only hides the loading indicator.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.refreshButton.setOnClickListener { viewModel.fetchTaxis() }
        // This runs on every view creation, so coming back to the screen reloads it.
        viewModel.fetchTaxis()
    }

    private fun rankView(location: LocationModel) = TextView(requireContext()).apply {
        val stateText = getString(when (location.status) {
            LocationModel.Status.IDLE -> R.string.taxi_idle_text
            LocationModel.Status.BUSY -> R.string.taxi_busy_text
            LocationModel.Status.VERY_BUSY -> R.string.taxi_very_busy_text
            else -> R.string.taxi_offline_text
        })
        text = listOf(location.name, getString(location.vehicleStatus.display), stateText,
            location.taxiCountDescription, location.peopleCountDescription).joinToString("\n")
        // parseColor throws on a value it cannot parse; runCatching then leaves the default text
        // color.
        runCatching { setTextColor(Color.parseColor(location.color)) }
        // setPadding takes pixels, not dp.
        setPadding(0, 16, 0, 16)
    }
}
