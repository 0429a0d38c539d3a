/*
 * Shows the order history for one category and lets the user open a receipt or cancel an order,
 * with OrderHistoryPresenter doing the work and this fragment acting as its view. The presenter is
 * built once in onCreate, bound to the fragment in onViewCreated and onResume, and unbound in
 * onDestroyView. Every load goes getOrderHistory, then the presenter, then the interactor and
 * repository, and comes back through the present* callbacks, which switch between the list, the
 * empty state and the two loading indicators. A confirmed cancel and a cancel reported by the
 * receipt dialog both end in a fresh reload.
 */
package com.dalteza.fusionapplication.feature.ordering.orderhistory

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.format.setItems
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.SpacingItemDecoration
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.databinding.FragmentOrderHistoryBinding
import com.dalteza.fusionapplication.feature.ordering.receipt.OrderReceiptDialogFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import items.OrderHistoryItem

class OrderHistoryFragment : CbreFragment(R.layout.fragment_order_history), OrderHistoryPresenter.OrderHistoryView {

    companion object {
        /**
         * Stores the category under "Category", the key onCreate reads back; a null category is
         * allowed and reaches the repository unchanged as the vendor id.
         */
        fun newInstance(categories: String?) = OrderHistoryFragment().apply {
            arguments = bundleOf(
                "Category" to categories
            )
        }

        /**
         * Alias that returns exactly what newInstance builds.
         */
        fun create(categories: String?) = newInstance(categories)
    }

    /**
     * Filled from the arguments in onCreate and passed unchanged to every history load.
     */
    private var category: String? = null

    /**
     * The binding only exists while the view does, which is why onDestroyView unbinds the
     * presenter before late callbacks can reach these views.
     */
    private val binding: FragmentOrderHistoryBinding by viewBinding(FragmentOrderHistoryBinding::bind)

    private lateinit var presenter: OrderHistoryPresenter

    /**
     * False shows the progress bar; the swipe refresh passes true, and the presenter then skips
     * showLoading, leaving the swipe spinner as the only indicator.
     */
    private fun getOrderHistory(showSwipeToRefreshLoading: Boolean = false) {
        UiUtils.isForegroundDataSafe(activity) {
            presenter.loadOrderHistory(category, showSwipeToRefreshLoading)
        }
    }

    /**
     * Clears both indicators, because the current load may have started either one.
     */
    override fun hideLoading() {
        binding.orderHistoryProgressBar.appProgressBar.isVisible = false
        binding.swipeLayout.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built per fragment instance rather than per view, so it survives view re-creation; the
        // building's currency symbol is used when each order is mapped to a list item.
        presenter = OrderHistoryPresenter(
            OrderHistoryInteractor(OrderRepository()),
            cbreConfig.buildingData.currencySymbol,
            resourceWrapper
        )
        arguments?.run {
            category = this.getString("Category")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unbinding turns the presenter's safe calls on view into no-ops, so results that arrive
        // after the view is gone are dropped.
        presenter.bindView(null)
    }

    override fun onResume() {
        super.onResume()

        // Rebinding here as well as in onViewCreated is harmless, because bindView only assigns
        // the field.
        presenter.bindView(this)
        AnalyticsTracker.trackScreenView(
            activity,
            ScreenName.F_B_MENU_VENDOR_LIST.key,
            EventCategory.FOOD_AND_BEV.key,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.bindView(this)

        // The first load shows the full-screen progress bar.
        getOrderHistory()

        binding.swipeLayout.setOnRefreshListener {
            getOrderHistory(true)
        }
    }

    override fun presentCancelModal(orderId: String) {
        // Confirming calls presenter.cancelOrder, which shows loading; success comes back through
        // presentOrderCancelled.
        val dialog = CbreModalDialog.newInstance(CbreModalDialog.DisplayMode.CANCEL_ORDER)
        dialog.setListener(object : CbreModalDialog.ModalDialogListener {
            override fun onConfirm() {
                UiUtils.isForegroundDataSafe(activity) {
                    presenter.cancelOrder(orderId)
                }
            }
        })
        dialog.show(parentFragmentManager, null)
    }

    /**
     * Also stops the swipe spinner, since hideLoading has already run in the presenter before this
     * is called.
     */
    override fun presentEmptyState() {
        binding.emptyStateView.isVisible = true
        binding.orderHistoryRecyclerView.isVisible = false
        binding.swipeLayout.isRefreshing = false
    }

    override fun presentOrderCancelled(data: String) {
        // Reloads the whole list so the cancelled order's new state appears; the returned id is
        // not used.
        getOrderHistory()
    }

    override fun presentOrderReceipt(orderHistoryModel: OrderHistoryModel) {
        val dialog = OrderReceiptDialogFragment.newInstance(orderHistoryModel)
        // The receipt dialog can cancel the order itself, so its callback triggers the same
        // reload.
        dialog.listener = OrderReceiptDialogFragment.OrderCancelListener {
            getOrderHistory()
        }
        dialog.show(parentFragmentManager, "order_receipt")
    }

    override fun presentOrderHistoryItems(data: List<OrderHistoryItem>) {
        binding.apply {
            // The decoration is added only while the list has no adapter, so later refreshes do
            // not stack more spacing decorations.
            if (orderHistoryRecyclerView.adapter == null) {
                orderHistoryRecyclerView.addItemDecoration(SpacingItemDecoration())
            }
            orderHistoryRecyclerView.setItems(data)

            emptyStateView.isVisible = false
            orderHistoryRecyclerView.isVisible = true
            swipeLayout.isRefreshing = false
        }
    }

    override fun showLoading() {
        binding.orderHistoryProgressBar.appProgressBar.isVisible = true
    }
}
