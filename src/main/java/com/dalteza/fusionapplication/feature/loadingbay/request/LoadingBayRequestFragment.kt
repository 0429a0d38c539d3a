/*
 * Shows the request form for the bay passed in its arguments and hands the typed fields to
 * LoadingBayRequestViewModel.book. It then follows the booking state: Loading shows progress,
 * Error shows the throwable's message, and Success pops this screen and asks the last TabNavigator
 * among the parent manager's fragments to select its last tab. The bay must be put in through
 * newInstance. Without it, onViewCreated returns before any observer or click listener is set, so
 * the form stays unbound.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.TabNavigator
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.loadingbay.LoadingBayResponse
import com.dalteza.fusionapplication.databinding.FragmentLoadingBayRequestBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/** The request form of one loading bay; once sent, the loading bay screen shows "my requests". */
class LoadingBayRequestFragment : Hilt_LoadingBayRequestFragment(R.layout.fragment_loading_bay_request) {

    companion object {
        private const val BAY_KEY = "bay"

        @JvmStatic
        fun newInstance(bay: LoadingBayResponse): LoadingBayRequestFragment = LoadingBayRequestFragment().apply {
            // The bay is read back with getSerializable in onViewCreated. A value of any other
            // type there becomes null, and the view is left empty.
            arguments = bundleOf(BAY_KEY to bay)
        }
    }

    private val viewModel: LoadingBayRequestViewModel by viewModels()
    private val binding by viewBinding(FragmentLoadingBayRequestBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrong-typed argument returns here, before the observer and the submit
        // listener are set.
        val bay = arguments?.getSerializable(BAY_KEY) as? LoadingBayResponse ?: return
        binding.bayName.text = bay.name
        viewModel.getBookingState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Loading -> showLoading()
                is Resource.Success -> {
                    hideLoading()
                    // Popping detaches this fragment, so its manager is read first.
                    val manager = parentFragmentManager
                    // The TabNavigator is searched for in the manager read above, after the pop.
                    // If none is found, no tab changes.
                    onBackPressed()
                    (manager.fragments.lastOrNull { it is TabNavigator } as? TabNavigator)?.selectLastTab()
                }
                is Resource.Error -> {
                    hideLoading()
                    // An error without a message only hides the loading view.
                    state.throwable?.message?.let { showError(it) }
                }
            }
        }
        binding.submitButton.setOnClickListener {
            // Each field is sent exactly as typed, with no checks in this fragment, so the date
            // and time formats depend on the user's input.
            viewModel.book(
                bay,
                binding.floorInput.text.toString(),
                binding.suiteInput.text.toString(),
                binding.dateInput.text.toString(),
                binding.companyInput.text.toString(),
                binding.vehicleInput.text.toString(),
                binding.registrationInput.text.toString(),
                binding.timeInput.text.toString(),
                binding.commentsInput.text.toString()
            )
        }
    }
}
