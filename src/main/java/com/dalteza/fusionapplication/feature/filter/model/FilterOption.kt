/*
 * Models the selectable entries of a filter screen as a sealed hierarchy over item type T: two
 * kinds hold a per-item predicate, and one holds a function over the whole list.
 */
package com.dalteza.fusionapplication.feature.filter.model

import java.io.Serializable

sealed class FilterOption<T>(
    open val title: String,
    open val isSelected: Boolean
) : Serializable {
    class SingleSelectFilterOption<T>(
        override val title: String,
        override val isSelected: Boolean,
        val filter: (T) -> Boolean
    ) : FilterOption<T>(title, isSelected)
    class MultiSelectFilterOption<T>(
        override val title: String,
        override val isSelected: Boolean,
        val filter: (T) -> Boolean

    ) : FilterOption<T>(title, isSelected)
    /**
     * Unlike the two filter kinds, sort takes and returns the entire list, so it acts on all items
     * at once rather than testing them one by one.
     */
    class SortOption<T>(
        override val title: String,
        override val isSelected: Boolean,
        val sort: (List<T>) -> List<T>
    ) : FilterOption<T>(title, isSelected)
}
