/*
 * Base bottom sheet that shows a settings list from a view model supplied by a subclass. The
 * binding exists from onCreateView until onDestroyView. Safe calls turn late observer or click
 * callbacks into no-ops. The items LiveData is observed with the view lifecycle, and each emission
 * replaces the recycler view's items.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalteza.fusionapplication.customview.CustomBottomSheet
import com.dalteza.fusionapplication.databinding.BottomSheetMobileAccessSettingsBinding
import app.format.setItems

abstract class BaseMobileAccessSettingsBottomSheet : CustomBottomSheet() {

    /**
     * This is non-null only between onCreateView and onDestroyView; clearing it lets the destroyed
     * view be released.
     */
    private var binding: BottomSheetMobileAccessSettingsBinding? = null

    protected abstract val viewModel: BaseMobileAccessSettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetMobileAccessSettingsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so a
        // recreated view does not stack observers.
        viewModel.items.observe(viewLifecycleOwner) {
            binding?.recyclerView?.setItems(it)
        }
        binding?.closeButton?.setOnClickListener {
            dismiss()
        }
    }

}
