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
    private var tabPositions: List<Int> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = VendorMenuPresenter(sharedPrefWrapper, resourceWrapper)
        presenter.view = this
        binding.vendorMenuList.layoutManager = LinearLayoutManager(requireContext())
        binding.vendorMenuTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabPositions.getOrNull(tab.position)?.let {
                    (binding.vendorMenuList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
        CartSession.selectedVendor?.let {
            presenter.loadVendorMenu(it, cbreConfig.getBuildingDataModel()?.currencySymbol ?: "")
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
        titles.forEach { binding.vendorMenuTabs.addTab(binding.vendorMenuTabs.newTab().setText(it), false) }
        binding.vendorMenuTabs.isVisible = titles.size > 1
    }

    override fun presentVendorDetails() {
        showShortToast(CartSession.selectedVendor?.details?.description.orEmpty())
    }

    override fun presentProduct(productId: String) {
        val product = CartSession.selectedVendor?.menu.orEmpty()
            .flatMap { it.products.orEmpty() }
            .firstOrNull { it.productID == productId } ?: return
        val bundle = Bundle(arguments ?: Bundle()).apply { putSerializable("Product", product) }
        ProductOptionsFragment.newInstance(bundle).display(requireActivity())
    }
}
