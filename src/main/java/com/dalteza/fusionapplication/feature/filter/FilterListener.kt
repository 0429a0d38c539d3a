package com.dalteza.fusionapplication.feature.filter

import com.dalteza.fusionapplication.feature.filter.model.FilterSection

/**
 * Receives the items left after filtering, along with the sections in their current selection
 * state.
 */
interface FilterListener<T> {
    // Called when the user applies the selected filters from the filter sheet
    fun onFiltersApplied(items: List<T>, filterSections: List<FilterSection<T>>)
}
