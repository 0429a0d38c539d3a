/*
 * On view creation it creates a VendorMenuPresenter, registers itself as the presenter's view, and
 * asks it to load the menu of CartSession.selectedVendor; with no vendor selected, nothing loads.
 * The presenter answers through the present callbacks. Rows go to the RecyclerView. Tab titles
 * come with list positions, kept so that tapping a tab scrolls its row to the top. A chosen
 * product id is looked up in the vendor's menu to open the options screen. The toolbar bag
 * reflects the cart when the view is created. onDestroyView clears the presenter's view so the
 * presenter stops holding this fragment.
 */
package com.dalteza.fusionapplication.feature.ordering.vendormenu

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.format.setItems
import app.ordering.ui.CartSession
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentVendorMenuBinding
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment
import com.dalteza.fusionapplication.feature.ordering.productoptions.ProductOptionsFragment
import com.google.android.material.tabs.TabLayout
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import ui.adapter.ViewBindingItem

/**
 * The menu of the selected vendor (CartSession.selectedVendor): its categories as tabs that
 * scroll the list, and its products, which open the product options screen.
 */
class VendorMenuFragment : CbreFragment(R.layout.fragment_vendor_menu), VendorMenuPresenter.VendorMenuView {

    companion object {
        fun newInstance(bundle: Bundle): VendorMenuFragment =
            VendorMenuFragment().apply { arguments = bundle }
    }

    private val binding by viewBinding(FragmentVendorMenuBinding::bind)
    private lateinit var presenter: VendorMenuPresenter
    /**
     * Index i holds the list position of the first row of tab i; empty until presentTabs runs.
     */
    private var tabPositions: List<Int> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = VendorMenuPresenter(sharedPrefWrapper, resourceWrapper)
        presenter.view = this
        binding.vendorMenuList.layoutManager = LinearLayoutManager(requireContext())
        binding.vendorMenuTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab whose index has no position does nothing.
                tabPositions.getOrNull(tab.position)?.let {
                    (binding.vendorMenuList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Tapping the current tab again scrolls back to its row after the user has scrolled
            // away.
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
        CartSession.selectedVendor?.let {
            // The currency falls back to an empty string when the building data or its symbol is
            // missing.
            presenter.loadVendorMenu(it, cbreConfig.getBuildingDataModel()?.currencySymbol ?: "")
        }
        showCartBag()
    }

    /** The bag shows how many items the cart holds; with any, it opens the order summary. */
    private fun showCartBag() {
        // Without a toolbar, neither the title nor the bag is set.
        val toolbar = cbreToolbar ?: return
        // A "VendorName" argument takes precedence over the selected vendor's own name.
        toolbar.setTitle(arguments?.getString("VendorName") ?: CartSession.selectedVendor?.details?.name)
        // This counts quantities, not lines: two products with counts 2 and 1 give a badge of 3.
        val count = CartSession.cartProducts.sumOf { it.count }
        if (count == 0) {
            toolbar.setMenuIcon(R.drawable.ic_bag)
        } else {
            toolbar.setMenuIconWithBadge(R.drawable.ic_bag, count) {
                // The summary gets a copy of this screen's arguments, so changes to its bundle do
                // not reach this one.
                OrderSummaryFragment.newInstance(Bundle(arguments ?: Bundle())).display(requireActivity())
            }
        }
    }

    override fun onDestroyView() {
        presenter.view = null
        super.onDestroyView()
    }

    override fun presentListItems(listItems: List<ViewBindingItem<*>>) {
        binding.vendorMenuList.setItems(listItems)
    }

    override fun presentTabs(titles: List<String>, positions: List<Int>) {
        tabPositions = positions
        binding.vendorMenuTabs.removeAllTabs()
        // Tabs are added unselected, so building them does not trigger the selection scroll.
        titles.forEach { binding.vendorMenuTabs.addTab(binding.vendorMenuTabs.newTab().setText(it), false) }
        // With a single category, the tab bar is hidden.
        binding.vendorMenuTabs.isVisible = titles.size > 1
    }

    override fun presentVendorDetails() {
        showShortToast(CartSession.selectedVendor?.details?.description.orEmpty())
    }

    override fun presentProduct(productId: String) {
        // A menu product is added (ADD mode): the options screen finds it by its category and
        // option index in the selected vendor's menu.
        CartSession.selectedVendor?.menu.orEmpty().forEachIndexed { categoryIndex, category ->
            val optionIndex = category.products.orEmpty().indexOfFirst { it.productID == productId }
            // The first category that holds the id wins; if no category holds it, nothing opens.
            if (optionIndex >= 0) {
                val bundle = Bundle(arguments ?: Bundle()).apply {
                    putInt("CategoryIndex", categoryIndex)
                    putInt("OptionIndex", optionIndex)
                    putString("VendorName", CartSession.selectedVendor?.details?.name)
                }
                ProductOptionsFragment.newInstance(bundle).display(requireActivity())
                // This non-local return leaves both the loop and the method, so at most one
                // options screen opens.
                return
            }
        }
    }
}
