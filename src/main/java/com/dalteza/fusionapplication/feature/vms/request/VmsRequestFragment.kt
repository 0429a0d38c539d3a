/*
 * Builds a visitor invitation form from the building's visitor settings and submits it through
 * VmsRequestViewModel. onViewCreated adds one empty visitor row, subscribes to the settings and
 * request LiveData, wires the submit button, and only then asks for settings. A settings Success
 * fills the policy text and one checkbox per floor, and lets the user add visitors up to the
 * limit. A request Success leaves the screen.
 */
package com.dalteza.fusionapplication.feature.vms.request

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.vms.VisitType
import com.dalteza.fusionapplication.databinding.FragmentVmsRequestBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** A new visitor invitation: visit type, arrival and end of the visit, floors, visitors. */
class VmsRequestFragment : Hilt_VmsRequestFragment(R.layout.fragment_vms_request) {

    companion object {
        @JvmStatic
        fun newInstance(): VmsRequestFragment = VmsRequestFragment()
    }

    private val viewModel: VmsRequestViewModel by viewModels()
    private val binding by viewBinding(FragmentVmsRequestBinding::bind)
    /**
     * Maps each floor id to its checkbox. Only floors whose id parses as an Int are here, and
     * submit sends the keys of the checked ones.
     */
    private val floorChecks = mutableMapOf<Int, CheckBox>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form starts with one visitor row before any settings arrive.
        binding.visitorDetails.addVisitor()
        viewModel.settingsObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    val settings = state.data ?: return@observe
                    binding.policyText.text = settings.visitorPolicy
                    // Both are cleared so that a repeated Success, for example after a new fetch,
                    // rebuilds the floors instead of adding them twice.
                    binding.floorList.removeAllViews()
                    floorChecks.clear()
                    settings.floors.forEach { floor ->
                        val check = CheckBox(requireContext()).apply { text = floor.floorName }
                        // A floor with id "12" is sent as 12. A floor with id "A1" still gets a
                        // checkbox but is never sent.
                        floor.id.toIntOrNull()?.let { floorChecks[it] = check }
                        binding.floorList.addView(check)
                    }
                    // This is set only once settings exist. With maxVisitors 3, clicks add rows
                    // until three are shown and then do nothing.
                    binding.addVisitorButton.setOnClickListener {
                        if (binding.visitorDetails.visitorCount < settings.maxVisitors) binding.visitorDetails.addVisitor()
                    }
                }
                is Resource.Error -> {
                    hideLoading()
                    // An error without a message only hides the loading state.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        viewModel.requestObservable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    onBackPressed()
                }
                is Resource.Error -> {
                    hideLoading()
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.submitButton.setOnClickListener {
            viewModel.sendInvitation(
                if (binding.multipleVisitsCheck.isChecked) VisitType.MULTIPLE else VisitType.SINGLE,
                binding.arrivalDateInput.text.toString(),
                binding.arrivalTimeInput.text.toString(),
                binding.untilDateInput.text.toString(),
                binding.untilTimeInput.text.toString(),
                binding.visitorDetails.getVisitors(),
                floorChecks.filterValues { it.isChecked }.keys.toList()
            )
        }
        viewModel.fetchSettings()
    }
}
