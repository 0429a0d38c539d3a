/*
 * Bottom sheet that gives its Hilt-generated base the Openpath settings view model through the
 * base's viewModel property, with create as its factory.
 */
package com.dalteza.fusionapplication.feature.openpath

import androidx.fragment.app.viewModels
import com.dalteza.fusionapplication.feature.mobileaccess.settings.BaseMobileAccessSettingsViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OpenpathSettingsBottomSheet() : Hilt_OpenpathSettingsBottomSheet() {
    val openpathViewModel: OpenpathSettingsViewModel by viewModels()

    override val viewModel: BaseMobileAccessSettingsViewModel get() {
        return openpathViewModel
    }

    /** Factory */
    companion object {
        fun create() = OpenpathSettingsBottomSheet()
    }
}
