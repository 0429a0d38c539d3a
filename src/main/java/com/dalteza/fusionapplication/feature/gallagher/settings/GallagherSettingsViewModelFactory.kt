/*
 * Creates GallagherSettingsViewModel with the given ResourceWrapper for ViewModelProvider and
 * rejects every other class.
 */
package com.dalteza.fusionapplication.feature.gallagher.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.common.base.ResourceWrapper

class GallagherSettingsViewModelFactory(private val resourceWrapper: ResourceWrapper) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when the requested class is GallagherSettingsViewModel or one of its
        // supertypes, such as ViewModel.
        if (modelClass.isAssignableFrom(GallagherSettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GallagherSettingsViewModel(resourceWrapper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
