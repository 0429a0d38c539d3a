/*
 * Turns order models into list items and controls the view's loading indicators, acting as the
 * interactor's listener from its init block. A load shows the progress bar unless it came from a
 * pull-to-refresh, and every outcome hides loading before presenting a list, an empty state or an
 * error. Each list item carries two click callbacks, one opening the receipt and one asking for
 * cancel confirmation. All view calls are safe calls, so nothing is shown while no view is bound.
 */
package com.dalteza.fusionapplication.feature.ordering.orderhistory

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.BasePresenter
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAddon
import items.OrderHistoryItem
import mapper.OrderHistoryItemMapper

class OrderHistoryPresenter(
    private val interactor: OrderHistoryInteractor,
    private val currency: String,
    private val resourceWrapper: ResourceWrapper
) : BasePresenter(), OrderHistoryInteractor.InteractorListener {

    interface OrderHistoryView : BasePresenter.BaseView {
        fun presentOrderHistoryItems(data: List<OrderHistoryItem>)
        fun presentEmptyState()
        fun presentCancelModal(orderId: String)
        fun presentOrderCancelled(data: String)
        fun presentOrderReceipt(orderHistoryModel: OrderHistoryModel)
    }

    /**
     * Only bindView changes this; the setter is private.
     */
    var view: OrderHistoryView? = null
        private set

    init {
        interactor.listener = this
    }

    override fun onHistoryLoaded(data: ArrayList<OrderHistoryModel>) {
        view?.hideLoading()
        if (data.isNotEmpty()) {
            val items = arrayListOf<OrderHistoryItem>()
            for (item in data) {
                //Add size info in order addon list
                item.orderItems?.map{
                    // A size of "Large" with a null sizeLabel inserts an addon with value "Large"
                    // at index 0; a null, empty or "standard" size in any case adds nothing, and
                    // so do null addons.
                    if (!it.size.isNullOrEmpty() && !"standard".equals(it.size, ignoreCase = true)) {
                        it.addons?.add(
                            0,
                            ProductAddon(
                                "Product_Size",
                                "Product_Size",
                                it.sizeLabel ?: it.size, null,
                                resourceWrapper.getString(R.string.ordering_size)
                            )
                        )
                    }
                }
                items.add(
                    OrderHistoryItemMapper.toListItem(item, currency,
                        {
                            view?.presentOrderReceipt(item)
                        },
                        {
                            // Cancel does nothing for orders without a vendorId; a null orderId is
                            // passed on as an empty string.
                            if (item.vendorId != null) {
                                val orderId = item.orderId ?: ""
                                view?.presentCancelModal(orderId)
                            }
                        })
                )
            }
            view?.presentOrderHistoryItems(items)
        } else {
            view?.presentEmptyState()
        }
    }

    /**
     * The message may be null and is passed to showError unchanged.
     */
    override fun onError(message: String?) {
        view?.hideLoading()
        view?.showError(message)
    }

    fun bindView(view: OrderHistoryView?) {
        this.view = view
    }

    fun cancelOrder(orderId: String) {
        view?.showLoading()
        interactor.cancelOrder(orderId)
    }

    fun loadOrderHistory(category: String?, isPullToRefreshLoading: Boolean = false) {
        // Pull-to-refresh already shows its own spinner, so the progress bar is skipped.
        if (!isPullToRefreshLoading) {
            view?.showLoading()
        }
        interactor.fetchOrderHistory(category)
    }

    /**
     * Hides the loading that cancelOrder showed, then lets the view reload.
     */
    override fun onCancelled(data: String) {
        view?.hideLoading()
        view?.presentOrderCancelled(data)
    }
}
