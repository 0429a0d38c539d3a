/*
 * Holds the entries for the multi-select sheet and turns them into display rows: an optional
 * header, then one CheckboxItem per entry. Each toggle rewrites the entry list and republishes
 * every row.
 */
package com.dalteza.fusionapplication.customview.multiselect

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.customview.FilterHeaderItem
import ui.adapter.ViewBindingItem

class MultiSelectViewModel : ViewModel() {

    private val _displayItems = MutableLiveData<List<ViewBindingItem<*>>>()
    val displayItems: LiveData<List<ViewBindingItem<*>>> get() = _displayItems

    private var _selectables: MutableList<MultiSelectBottomSheet.Selectable> = mutableListOf()
    val selectables: List<MultiSelectBottomSheet.Selectable>
        get() = _selectables

    private var title: String? = null

    fun loadItems(items: List<MultiSelectBottomSheet.Selectable>, title: String?) {
        _selectables = items.toMutableList()
        this.title = title

        rebuildItems()
    }

    private fun onItemSelected(id: String, selected: Boolean) {
        // Builds a new list instead of editing in place, replacing each entry whose id matches.
        // For example, toggling b in [a, b, c] yields [a, b', c], where b' has the new isSelected.
        val newSelectables = _selectables.mapTo(ArrayList(_selectables.size)) {
            if (it.id == id) it.copy(isSelected = selected) else it
        }
        _selectables = newSelectables

        rebuildItems()
    }

    private fun rebuildItems() {
        val list = mutableListOf<ViewBindingItem<*>>()

        // Add title header if needed
        this.title?.let { title ->
            list.add(FilterHeaderItem(title))
        }

        _selectables.forEach { item ->
            list.add(CheckboxItem(item.id, item.label, item.isSelected) { id, isSelected ->
                onItemSelected(id, isSelected)
            })
        }

        // Assigning value must happen on the main thread, and each call hands the observer a
        // completely new list.
        _displayItems.value = list
    }
}
