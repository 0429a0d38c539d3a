/*
 * Shows a bottom sheet that lets the user pick filter and sort options for a list and hands back
 * the narrowed list. newInstance stores the items and sections in the arguments. onCreate reads
 * them back and subscribes to the view model, and onViewCreated seeds the view model with them.
 * From then on, the view model's row list drives the recycler view. When the apply button is
 * pressed, the view model computes the result. The observer forwards it to filterListener and
 * closes the sheet.
 */
package com.dalteza.fusionapplication.feature.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetFilterBinding
import com.dalteza.fusionapplication.feature.filter.model.FilterSection
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.setItems

class FilterBottomSheet<T> : CustomBottomSheet() {

    private var filterableItems: List<T> = emptyList()
    private var filterSections: List<FilterSection<T>> = emptyList()

    val viewModel: FilterViewModel<T> by viewModels()

    var filterListener: FilterListener<T>? = null

    private val binding: BottomSheetFilterBinding by viewBinding(BottomSheetFilterBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This needs arguments built by newInstance, because a missing bundle gives null, and the
        // cast to a non-null list then throws.
        @Suppress("UNCHECKED_CAST")
        filterableItems = arguments?.get("items") as List<T>

        @Suppress("UNCHECKED_CAST")
        filterSections = arguments?.get("filterSections") as List<FilterSection<T>>

        // The fragment itself is the lifecycle owner, so rows arrive only once the sheet is
        // started, after onViewCreated has created the view that binding reads.
        viewModel.getRows().observe(this) { items ->
            binding.recyclerView.setItems(items)
        }

        // first is the filtered and sorted items, and second is the sections with their current
        // selections. The sheet dismisses even when no listener is set.
        viewModel.getResultLiveData().observe(this) { result ->
            filterListener?.onFiltersApplied(result.first, result.second)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setData clears the view model's sections and refills them from the arguments. Each time
        // the view is created, selections therefore reset to what newInstance was given.
        viewModel.setData(filterableItems, filterSections)
        binding.applyButton.setOnClickListener {
            viewModel.applyFilters()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Once shown, the sheet is forced fully expanded. If the material container id is not
        // found, the default state is kept.
        bottomSheetDialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return bottomSheetDialog
    }

    companion object {
        fun <T> newInstance(
            items: List<T>,
            filterSections: List<FilterSection<T>>,
        ): FilterBottomSheet<T> = FilterBottomSheet<T>().also {
            // These keys must match the ones onCreate reads. Changing one without the other leaves
            // the cast in onCreate with a missing value.
            it.arguments = bundleOf(
                "items" to items,
                "filterSections" to filterSections,
            )
        }

    }
}
