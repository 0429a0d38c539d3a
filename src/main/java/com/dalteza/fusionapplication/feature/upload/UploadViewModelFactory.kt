/*
 * Builds UploadViewModel with the given repository for ViewModelProvider.
 */
package com.dalteza.fusionapplication.feature.upload

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UploadViewModelFactory(private val repository: UploadRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that UploadViewModel can't be assigned to ends in the IllegalArgumentException
        // below.
        if (modelClass.isAssignableFrom(UploadViewModel::class.java)) {

            @Suppress("UNCHECKED_CAST")
            return UploadViewModel(this.repository) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
