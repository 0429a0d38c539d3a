/*
 * Gives ViewModelProvider a FloorPlansViewModel built around the supplied repository. Any other
 * requested class is rejected.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.floorplans

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.data.repository.FloorPlanRepository

class FloorPlansViewModelFactory(private val repository: FloorPlanRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself.
        if (modelClass.isAssignableFrom(FloorPlansViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FloorPlansViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
