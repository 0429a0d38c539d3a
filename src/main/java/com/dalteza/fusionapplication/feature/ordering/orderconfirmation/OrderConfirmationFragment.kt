/*
 * Shows the order-placed confirmation screen and lets the user cancel the order. onCreate reads
 * the order number and order-history flag from the arguments written by newInstance, clears the
 * cart, fills the confirmation model and starts observing the view model. Cancelling goes through
 * a modal dialog; its positive choice asks the view model to cancel, and the Loading, Error and
 * Success states it emits drive the loading indicator, the error display and leaving the screen.
 */
package com.dalteza.fusionapplication.feature.ordering.orderconfirmation

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.ConfirmationFragment
import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import app.ordering.ui.CartSession
import com.dalteza.fusionapplication.data.model.Resource

/**
 * Order Confirmation fragment
 */
class OrderConfirmationFragment : ConfirmationFragment() {

    /**
     * Built by the factory around a new OrderRepository and scoped to this fragment, so the state
     * it holds is kept across configuration changes.
     */
    private val viewModel: OrderConfirmationViewModel by viewModels(factoryProducer = { OrderConfirmationViewModelFactory(OrderRepository()) })
    private var isFromOrderHistory = false
    /**
     * Set in onCreate and read by the cancel request; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var orderNumber : String
  
    /**
     * Only a successful cancel leaves the screen, always passing true; an error keeps the user
     * here and shows the throwable's message, which may be null.
     */
    private fun handleState(resource: Resource<String>) {
        when (resource) {
            is Resource.Success -> {
                hideLoading()
                handleBackPress(true)
            }

            is Resource.Error -> {
                hideLoading()
                showError(resource.throwable?.message)
            }

            is Resource.Loading -> {
                showLoading()
            }

        }
    }

    override fun onBackPress() {
        // Uses the flag from the arguments, whereas the success and decline paths always pass
        // true.
        handleBackPress(isFromOrderHistory)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.trackScreenView(activity, ScreenName.F_B_ORDER_PLACED.key, EventCategory.FOOD_AND_BEV.key, null)
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.state.observe(this@OrderConfirmationFragment, this::handleState)
        // A missing key yields an empty order number, which is then shown and used for cancelling.
        orderNumber = requireArguments().getString("OrderNumber", "")
        // Defaults to false when the key is absent.
        isFromOrderHistory = requireArguments().getBoolean("OrderHistory")
        CartSession.clearCart()

        val model = ConfirmationScreenModel(
            R.drawable.ic_food_n_bev_success,
            getStringFromResourceWrapper(R.string.order_summery),
            getStringFromResourceWrapper(R.string.your_order_has_been_received),
            getStringFromResourceWrapper(R.string.ordering_processing_order, orderNumber),
            R.color.order_pending,
            getStringFromResourceWrapper(R.string.order_successfully_received),
            getStringFromResourceWrapper(R.string.ordering_view_order_details),
            getStringFromResourceWrapper(R.string.cancel_order)
        )
        setModel(model)
    }

    override fun onDismissPress() {
        CbreModalDialog.newInstance(CbreModalDialog.DisplayMode.CANCEL_ORDER).apply {
            setListener(object : CbreModalDialog.ModalDialogListener {
                override fun onPositiveClick() {
                    // Cancelling only starts from this click; the result comes back through
                    // handleState.
                    UiUtils.runIfActive(activity) { viewModel.cancelOrder(orderNumber) }
                }

                override fun onNegativeClick() {
                    // Declining the cancel leaves the screen the same way a successful cancel
                    // does.
                    handleBackPress(true)
                }
            })
        }.show(parentFragmentManager, null)
    }

    companion object {
        /**
         *
         * @param orderNumber : order number
         * @param fromOrderHistory : flag for identifying order created from order history
         */
        fun newInstance(
            orderNumber: String,
            fromOrderHistory: Boolean,
        ) = OrderConfirmationFragment().apply {
            // These keys must match the ones read in onCreate.
            arguments = bundleOf(
                "OrderNumber" to orderNumber,
                "OrderHistory" to fromOrderHistory
            )
        }
    }
}
