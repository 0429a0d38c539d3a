/*
 * Builds a bottom sheet with one check box per feature from its arguments and four text entries.
 * On Apply it turns them into FilterSelections through SpacesFilterViewModel, hands them to the
 * listener and closes. Ticked features live in the view model, so they outlast a recreated view.
 * The listener is a plain field, so after a recreation the parent has to set it again. Features
 * reach the sheet only through newInstance, since only its arguments are read.
 */
package com.dalteza.fusionapplication.feature.sharedspace.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature
import com.dalteza.fusionapplication.databinding.BottomSheetSpacesFilterBinding
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections

/**
 * Filter for the spaces list: features (one check box each), date (yyyy-MM-dd), start time
 * (HH:mm), duration in minutes and number of seats; Apply hands the selections to the listener.
 */
class SpacesFilterSheet : CustomBottomSheet() {

    private var listener: ((FilterSelections) -> Unit)? = null

    /**
     * Keyed to this sheet, so a recreated sheet gets back the same view model and its ticked
     * features; the factory runs only when none exists yet.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer { SpacesFilterViewModel(cbreConfig, resourceWrapper) }
        })[SpacesFilterViewModel::class.java]
    }

    fun setListener(listener: (FilterSelections) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        BottomSheetSpacesFilterBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = BottomSheetSpacesFilterBinding.bind(view)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val features = arguments?.getParcelableArrayList<SharedSpaceFeature>(ARG_FEATURES).orEmpty()
        // A feature whose id is not a whole number, such as an empty id, gets no check box,
        // because the view model keeps ids as Int.
        features.forEach { feature ->
            val id = feature.id.toIntOrNull() ?: return@forEach
            binding.filterFeatures.addView(CheckBox(requireContext()).apply {
                text = feature.name
                // The state is set before the change listener is attached, so restoring a tick
                // does not call back into the view model.
                isChecked = viewModel.isFeatureChecked(id)
                setOnCheckedChangeListener { _, checked -> viewModel.onFeatureChecked(id, checked) }
            })
        }
        // With no listener the selections are dropped, but the sheet still closes.
        binding.filterApply.setOnClickListener {
            listener?.invoke(viewModel.selections(
                binding.filterDate.text?.toString(),
                binding.filterStartTime.text?.toString(),
                binding.filterDuration.text?.toString(),
                binding.filterCapacity.text?.toString()
            ))
            dismiss()
        }
    }

    companion object {
        private const val ARG_FEATURES = "features"

        @JvmStatic
        fun newInstance(features: ArrayList<SharedSpaceFeature>) = SpacesFilterSheet().apply {
            arguments = bundleOf(ARG_FEATURES to features)
        }
    }
}
