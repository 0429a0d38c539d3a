/*
 * Gives ViewModelProvider a GallagherCredentialsViewModel built from the resource wrapper and
 * context holder passed to this factory.
 */
package com.dalteza.fusionapplication.feature.gallagher.credentials

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceWrapper

class GallagherCredentialsViewModelFactory(
    resourceWrapper: ResourceWrapper,
    private val contextWrapper: AppContextHolder
) : ViewModelProvider.Factory {

    private val resources = resourceWrapper

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts this class or one of its supertypes. A request for any other
        // class throws.
        if (modelClass.isAssignableFrom(GallagherCredentialsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GallagherCredentialsViewModel(resources, contextWrapper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
