/*
 * Hosts the ordering screen, with a toolbar and a two-tab pager. It reads a title, a vendor id and
 * a category from its arguments. It then sets the toolbar title and a bag icon that shows the
 * cart's item count, and fills the pager with a vendor list tab and an order history tab.
 * onViewCreated runs these steps in order, because the toolbar and the pager both read the fields
 * the argument step fills. The TabNavigator methods switch tabs by posting to the pager, and a
 * back press also marks the home item in the bottom navigation.
 */
package com.dalteza.fusionapplication.feature.ordering.main

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.format.isNotBlankText
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.TabNavigator
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.TabsPagerAdapter
import com.dalteza.fusionapplication.customview.TabsPagerAdapter.TabEntry
import com.dalteza.fusionapplication.databinding.FragmentOrderingMainBinding
import com.dalteza.fusionapplication.feature.menu.MenuModel
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.dalteza.fusionapplication.feature.ordering.orderhistory.OrderHistoryFragment
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment
import com.dalteza.fusionapplication.feature.ordering.vendors.VendorsFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.ordering.ui.CartSession
import app.ordering.ui.getCartProducts

class OrderingMainFragment : CbreFragment(R.layout.fragment_ordering_main), TabNavigator {

    private val binding by viewBinding(FragmentOrderingMainBinding::bind)

    private var vendorId: String? = null
    private var category: String? = null
    private var title: String? = null
    /**
     * Each field is null when there are no arguments or its key is missing, and newInstance is the
     * shown way to set them.
     */
    private fun getDataFromArguments() {
        title = arguments?.getString(KEY_TITLE)
        vendorId = arguments?.getString(KEY_VENDOR_ID)
        category = arguments?.getString(KEY_CATEGORY)
    }

    private fun setupToolbar() {
        val orderingMenuModel: MenuModel? = context?.let {
            UiUtils.getMenuModel(it, "food_and_beverage")
        }
        // Title precedence is the argument title if isNotBlankText accepts it, then the title of
        // the "food_and_beverage" menu model, then the food string resource.
        binding.toolbar.title =
            if (isNotBlankText(title)) title
            else if (orderingMenuModel != null) orderingMenuModel.title
            else getStringFromResourceWrapper(R.string.food)

        // This screen's toolbar is binding.toolbar; the cart bag below goes on it.
        if (cbreToolbar == null) cbreToolbar = binding.toolbar
        binding.toolbar.setOnBackClickListener { onBackPressed() }

        val responseList: List<CartProduct>? = CartSession.getCartProducts()
        // A null or empty cart gets a bag with no count and no click handler, so only a non-empty
        // cart can open the order summary.
        if (responseList.isNullOrEmpty()) {
            cbreToolbar.setMenuIcon(R.drawable.ic_bag)
        } else {
            // Bag icon shows the total number of items in the cart
            cbreToolbar.setMenuIcon(
                R.drawable.ic_bag,
                responseList.fold(0) { acc, it -> acc + it.count },
            ) {
                // The order summary is opened with an empty Bundle.
                OrderSummaryFragment.create(Bundle()).display(requireActivity())
            }
        }

    }

    /**
     * Vendors is page 0 and history is page 1; selectFirstTab and selectLastTab depend on this
     * order.
     */
    private fun setupViewPager() {
        val vendorsFragment: Fragment = VendorsFragment
            .create(vendorId, category)
        val vendorsTitle: String = getStringFromResourceWrapper(R.string.ordering_all_menus)

        val orderHistoryFragment: Fragment = OrderHistoryFragment
            .create(category)
        val orderHistoryTitle: String = getStringFromResourceWrapper(R.string.order_history)

        val tabItems: List<TabEntry> = listOfNotNull(
            TabEntry(
                vendorsFragment,
                vendorsTitle
            ), TabEntry(orderHistoryFragment, orderHistoryTitle)
        )

        // childFragmentManager makes this fragment own the tab fragments.
        binding.viewPager.adapter = TabsPagerAdapter(childFragmentManager, tabItems)
        // The tabs are built from the pager's adapter, so the adapter must be assigned first.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * The home item is marked before delegating, and the base class result is returned unchanged.
     */
    override fun onBackPressed(): Boolean {
        setBottomNavigationbarHomeChecked()
        return super.onBackPressed()
    }

    override fun onResume() {
        // The bottom navigation is shown again on every resume, and nothing happens when the host
        // is not MainActivity.
        super.onResume()
        (activity as? MainActivity)?.setBottomNavigationVisibility(View.VISIBLE)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Arguments must be read before setupToolbar and setupViewPager, which use title, vendorId
        // and category.
        getDataFromArguments()
        setupToolbar()
        setupViewPager()
    }

    override fun selectFirstTab() {
        // post defers the switch until after pending pager work, and the adapter check skips it
        // when no adapter is set.
        binding.viewPager.post {
            binding.viewPager.adapter?.let { binding.viewPager.currentItem = 0 }
        }
    }

    override fun selectLastTab() {
        binding.viewPager.post {
            // count - 1 is the last page, which is 1 with the two tabs built here.
            binding.viewPager.adapter?.let { binding.viewPager.currentItem = it.count - 1 }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, vendorId: String?, category: String?) =
            OrderingMainFragment().apply {
                // bundleOf also stores null values, and getString then returns null for them.
                arguments = bundleOf(KEY_TITLE to title, KEY_VENDOR_ID to vendorId, KEY_CATEGORY to category)
            }

        /**
         * These keys tie newInstance to getDataFromArguments, so a rename must change both
         * together.
         */
        private const val KEY_TITLE = "Title"
        private const val KEY_VENDOR_ID = "VendorId"
        private const val KEY_CATEGORY = "Category"
    }
}
