/*
 * Builds the filter sheet's rows from filter sections and turns the user's choices into a
 * filtered, sorted item list. publishRows flattens each section into a header followed by one row
 * per option: radio rows for single-select and sort options, checkbox rows for multi-select ones.
 * Each row calls back into onFilterSelected or onFilterChecked. Those callbacks replace the
 * affected section with rebuilt options and republish the rows. applyFilters walks the sections in
 * list order and posts the result, so setData must come first, or it works on an empty list.
 */
package com.dalteza.fusionapplication.feature.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.filter.ui.CheckboxFilterItem
import app.filter.ui.RadioFilterItem
import com.dalteza.fusionapplication.customview.FilterHeaderItem
import com.dalteza.fusionapplication.feature.filter.model.FilterOption
import com.dalteza.fusionapplication.feature.filter.model.FilterOption.MultiSelectFilterOption
import com.dalteza.fusionapplication.feature.filter.model.FilterOption.SingleSelectFilterOption
import com.dalteza.fusionapplication.feature.filter.model.FilterOption.SortOption
import com.dalteza.fusionapplication.feature.filter.model.FilterSection
import ui.adapter.ViewBindingItem

class FilterViewModel<T> : ViewModel() {

    private val rowsLiveData = MutableLiveData<List<ViewBindingItem<*>>>()

    fun getRows(): LiveData<List<ViewBindingItem<*>>> = rowsLiveData

    private val resultLiveData = MutableLiveData<Pair<List<T>, List<FilterSection<T>>>>()

    fun getResultLiveData(): LiveData<Pair<List<T>, List<FilterSection<T>>>> = resultLiveData

    /**
     * applyFilters overwrites this with its output. A further call therefore starts from the last
     * result, not from the list given to setData.
     */
    private var items: List<T> = ArrayList()

    /**
     * Selection changes replace entries in this list, and setData replaces its contents.
     */
    private val filterSections = ArrayList<FilterSection<T>>()

    fun setData(items: List<T>, filterSections: List<FilterSection<T>>) {
        this.items = items
        this.filterSections.clear()
        this.filterSections.addAll(filterSections)
        publishRows()
    }

    /**
     * Within each section, the order is: the single-select filter, then the multi-select match,
     * then sorting. Filtering keeps order, so a sort from an earlier section survives later
     * sections' filters.
     */
    fun applyFilters() {
        // Apply the selected options of every section to the items in turn
        for (filterSection in filterSections) {
            val options = filterSection.options

            // Only the first selected single-select option in a section is applied.
            val singleSelectOption = options.filterIsInstance<SingleSelectFilterOption<T>>()
                .firstOrNull { it.isSelected }
            singleSelectOption?.let {
                items = items.filter { item ->
                    singleSelectOption.filter(item)
                }
            }

            val multiSelectOptions = options.filterIsInstance<MultiSelectFilterOption<T>>()
                .filter { it.isSelected }
            // Selected multi-select options combine as OR. With options "even" and "greater than
            // 5" selected, items [2, 3, 7] become [2, 7].
            if (multiSelectOptions.isNotEmpty()) {
                items = items.filter { item ->
                    // Every selected option's filter is evaluated; the item stays if any of them matches
                    var matchesAny = false
                    multiSelectOptions.forEach { multiSelectOption ->
                        if (multiSelectOption.filter(item)) {
                            matchesAny = true
                        }
                    }
                    matchesAny
                }
            }

            val sortOption = options.filterIsInstance<SortOption<T>>()
                .firstOrNull { it.isSelected }
            sortOption?.let {
                items = sortOption.sort(items)
            }
        }

        // The second element is this view model's own sections list, not a copy.
        resultLiveData.value = Pair(items, filterSections)
    }

    private fun onFilterChecked(option: FilterOption<T>, checked: Boolean) {
        // The option is matched with ==. first throws if no section contains it.
        val index = filterSections.indexOfFirst { it.options.contains(option) }
        val section = filterSections.first {
            it.options.contains(option)
        }
        filterSections[index] = FilterSection(
            section.headerTitle,
            section.options.map {
                // Only the matching option's checked flag changes, and the other options in the
                // section keep theirs.
                if (it == option) it.copyWithChecked(checked)
                else it
            }
        )
        publishRows()
    }

    private fun onFilterSelected(option: FilterOption<T>) {
        val index = filterSections.indexOfFirst { it.options.contains(option) }
        val section = filterSections[index]
        filterSections[index] = FilterSection(
            section.headerTitle,
            section.options.map {
                // Radio semantics: every option in the section is set to whether it equals the
                // chosen one. For example, choosing Oldest in [Newest, Oldest] gives Newest false
                // and Oldest true.
                it.copyWithChecked(it == option)
            }
        )
        publishRows()
    }

    /**
     * Rebuilds the option with the same title and filter or sort function, changing only its
     * selected flag.
     */
    private fun FilterOption<T>.copyWithChecked(checked: Boolean) = when (this) {
        is SingleSelectFilterOption -> SingleSelectFilterOption(title, checked, filter)
        is MultiSelectFilterOption -> MultiSelectFilterOption(title, checked, filter)
        is SortOption -> SortOption(title, checked, sort)
    }

    private fun publishRows() {
        // Each section becomes one header row followed by its option rows, in section order.
        rowsLiveData.value = filterSections.flatMap { filterSection ->
            listOf(
                FilterHeaderItem(filterSection.headerTitle)
            ) + filterSection.options
                .map { filterOption ->
                    when (filterOption) {
                        is SingleSelectFilterOption,
                        is SortOption ->
                            RadioFilterItem(filterOption, ::onFilterSelected)
                        is MultiSelectFilterOption ->
                            CheckboxFilterItem(filterOption, ::onFilterChecked)
                    }
                }
        }
    }
}
