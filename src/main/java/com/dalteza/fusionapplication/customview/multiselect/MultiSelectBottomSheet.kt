/*
 * Shows a bottom sheet where the user toggles a list of Selectable entries and confirms them.
 * create packs the entries and an optional title into fragment arguments. onViewCreated reads them
 * back and passes them to MultiSelectViewModel, whose displayItems the sheet renders in its
 * RecyclerView. Done hands the view model's current selectables to the listener and dismisses,
 * while close only dismisses.
 */
package com.dalteza.fusionapplication.customview.multiselect

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.format.setItems
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetMultiselectBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import kotlinx.parcelize.Parcelize

class MultiSelectBottomSheet : CustomBottomSheet() {

    private val viewModel: MultiSelectViewModel by viewModels()
    private val binding: BottomSheetMultiselectBinding by viewBinding(BottomSheetMultiselectBinding::bind)
    /**
     * Held only in this field and not in the arguments, so it must be set with setListener after
     * create. A sheet that the system recreates starts with no listener, and Done then reports to
     * no one.
     */
    private var listener: SelectionListener? = null

    companion object {
        fun create(items: List<Selectable>, title: String?): MultiSelectBottomSheet {
            return MultiSelectBottomSheet().apply {
                arguments = bundleOf(
                    "title" to title
                ).apply { putParcelableArrayList("items", ArrayList(items)) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.displayItems.observe(this) {
            binding.recyclerView.setItems(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_multiselect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments give an empty list. loadItems runs each time the view is created, so
        // it resets the view model to the original argument list and drops earlier toggles.
        val items = arguments?.getParcelableArrayList<Selectable>("items") ?: arrayListOf()
        val title = arguments?.getString("title")

        viewModel.loadItems(items, title)

        binding.doneButton.setOnClickListener {
            // Sends every entry, selected or not, with each isSelected reflecting the user's
            // toggles so far.
            listener?.onItemsSelected(viewModel.selectables)
            dismiss()
        }
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: SelectionListener?) {
        this.listener = listener
    }

    @Parcelize
    data class Selectable(
        val id: String,
        val label: String,
        val isSelected: Boolean
    ) : Parcelable

    interface SelectionListener {
        fun onItemsSelected(items: List<Selectable>)
    }
}
