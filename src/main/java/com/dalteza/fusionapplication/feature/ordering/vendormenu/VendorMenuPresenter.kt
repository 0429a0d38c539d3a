/*
 * Builds the flat list of rows for a vendor's menu screen and hands it to the attached view.
 * loadVendorMenu puts the formatted opening-hours rows first, then one vendor-info row, then each
 * menu category's header followed by its product rows. It records each header's index so the view
 * can link tab titles to list positions. Clicks on the rows route back to the view, so the view
 * field must be set before loading or the results are dropped.
 */
package com.dalteza.fusionapplication.feature.ordering.vendormenu

import app.ordering.ui.OpeningHoursFormatter
import app.ui.adapters.SectionHeaderItem
import app.ui.adapters.VendorInfoItem
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import ui.adapter.ViewBindingItem

class VendorMenuPresenter(
    private val sharedPrefWrapper: AppPreferences,
    private val resourceWrapper: ResourceWrapper
) : BasePresenter() {

    interface VendorMenuView {
        fun presentListItems(listItems: List<ViewBindingItem<*>>)
        fun presentTabs(titles: List<String>, positions: List<Int>)
        fun presentVendorDetails()
        fun presentProduct(productId: String)
    }

    /**
     * Nullable, so results produced while no view is attached are silently discarded by the safe
     * calls below.
     */
    var view: VendorMenuView? = null

    /**
     * Returns the stored category-warning flag; clearSavedState is the call that sets it.
     */
    fun isFirstAppLaunch(): Boolean {
        return sharedPrefWrapper.isCategoryWarningShown()
    }

    private fun onProductClick(productId: String) {
        view?.presentProduct(productId)
    }

    fun clearSavedState() {
        sharedPrefWrapper.setCategoryWarningShown()
    }

    fun loadVendorMenu(vendor: Vendor, currencySymbol: String) {
        val listItems: MutableList<ViewBindingItem<*>> = mutableListOf()
        val menuTabs = mutableListOf<String>()
        val tabPositions = mutableListOf<Int>()

        // Opening-hours rows are added only when the vendor has details, so a vendor without them
        // starts directly with the info row.
        vendor.details?.let {
            val openingHourListItemsForVendor = OpeningHoursFormatter.formatDetails(it, resourceWrapper) {}
            listItems += openingHourListItemsForVendor
        }

        listItems += VendorInfoItem { view?.presentVendorDetails() }

        vendor.menu?.forEach { menuCategory ->
            listItems += SectionHeaderItem(menuCategory.menuItemTitle)
            menuTabs.add(menuCategory.menuItemTitle)
            // The header was just appended, so its index is size minus one. For example, two
            // opening-hours rows plus the info row put the first header at index 3; with four
            // products, the next header lands at index 8.
            tabPositions.add(listItems.size - 1)

            listItems += menuCategory.products.map {
                OpeningHoursFormatter.formatProduct(it, currencySymbol, ::onProductClick)
            }
        }

        // The list is presented before the tabs, so tab positions refer to rows the view already
        // holds.
        view?.presentListItems(listItems)
        view?.presentTabs(menuTabs, tabPositions)
    }
}
