package com.dalteza.fusionapplication.feature.sharedspace.filter

import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections

/**
 * State of the spaces filter sheet: the features ticked so far, turned with the other entries
 * into the FilterSelections the spaces list is loaded with (blank or non-number entries: null).
 */
class SpacesFilterViewModel(
    private val session: SessionCache,
    private val resources: ResourceProvider
) : ViewModel() {

    private val selectedFeatures = linkedSetOf<Int>()

    fun onFeatureChecked(featureId: Int, checked: Boolean) {
        if (checked) selectedFeatures.add(featureId) else selectedFeatures.remove(featureId)
    }

    fun isFeatureChecked(featureId: Int) = featureId in selectedFeatures

    fun selections(date: String?, startTime: String?, duration: String?, capacity: String?) = FilterSelections(
        selectedFeatures.toList().ifEmpty { null },
        date?.trim()?.ifEmpty { null },
        startTime?.trim()?.ifEmpty { null },
        duration?.trim()?.toIntOrNull(),
        capacity?.trim()?.toIntOrNull(),
        null
    )
}
