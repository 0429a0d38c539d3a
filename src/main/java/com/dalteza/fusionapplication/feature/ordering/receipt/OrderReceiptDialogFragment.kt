/*
 * Shows the receipt of a past order in a dialog and acts as the view for an OrderReceiptPresenter.
 * onCreate reads the order from the "OrderHistory" argument that newInstance stores, then builds
 * the presenter around an OrderReceiptInteractor. initViews hands the order and currency symbol to
 * the presenter and sets up the card button. A cancellable order gets a destructive cancel action,
 * which asks for confirmation first, plus a secondary "order again" action; any other order gets
 * only "order again". The presenter is attached in initViews and onResume and detached in onPause.
 * It calls back to show modals for an unavailable vendor, missing products or a changed order, to
 * fill the receipt list, and to dismiss the dialog.
 */
package com.dalteza.fusionapplication.feature.ordering.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.base.CbreDialogFragment
import com.dalteza.fusionapplication.customview.ButtonStyle
import com.dalteza.fusionapplication.data.model.response.OpenCloseTime
import com.dalteza.fusionapplication.data.model.response.ordering.OrderHistoryModel
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.databinding.FragmentOrderReceiptBinding
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.applyBoldRange
import app.format.createBoldSpan
import app.format.setItems
import app.ordering.ui.OrderingUtils
import ui.adapter.ViewBindingItem

class OrderReceiptDialogFragment : CbreDialogFragment(), OrderReceiptPresenter.OrderReceiptView {
    private val binding by viewBinding(FragmentOrderReceiptBinding::bind)
    private lateinit var presenter: OrderReceiptPresenter
    private var orderHistoryModel: OrderHistoryModel? = null
    var listener: OrderCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is null when the argument is missing, and in that case no presenter is built
        // and the dialog dismisses itself.
        orderHistoryModel = arguments?.getSerializable("OrderHistory") as OrderHistoryModel?
        if (orderHistoryModel != null) {
            presenter = OrderReceiptPresenter(
                OrderReceiptInteractor(orderHistoryModel!!, OrderRepository()),
                resourceWrapper
            )
        } else {
            dismiss()
        }
        // setStyle runs in onCreate so that the style applies before the dialog window is created.
        setStyle(STYLE_NO_TITLE, R.style.OrderReceiptDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflation happens here; the viewBinding delegate binds FragmentOrderReceiptBinding
        // to this view when it is first used.
        return inflater.inflate(R.layout.fragment_order_receipt, container, false)
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    override fun onResume() {
        super.onResume()
        presenter.setView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val order = orderHistoryModel ?: return
        // A missing building model gives an empty currency symbol rather than stopping the render.
        val currencySymbol = cbreConfig.getBuildingDataModel()?.currencySymbol ?: ""
        // onViewCreated runs before onResume, so the view is attached here as well; this way
        // setOrderDetails already has a view to report to.
        presenter.setView(this)
        presenter.setOrderDetails(order, currencySymbol)

        if (order.isCancellable) {
            binding.orderReceiptCard.setText(getStringFromResourceWrapper(R.string.cancel_order_cta))
            binding.orderReceiptCard.buttonView.setStyle(ButtonStyle.DESTRUCTIVE)
            binding.orderReceiptCard.setSecondaryAction(
                getStringFromResourceWrapper(R.string.order_again),
                {
                    UiUtils.runIfAttached(context) { presenter.orderAgain() }
                }
            )
            // Tapping the primary action only opens the confirmation modal; the cancel request is
            // sent from onConfirm.
            binding.orderReceiptCard.setOnClickListener {
                CbreModalDialog.createDialog(
                    CbreModalDialog.DisplayMode.CANCEL_ORDER
                ).apply {
                    listener = object : CbreModalDialog.ModalDialogListener {
                        override fun onConfirm() {
                            UiUtils.runIfAttached(this@OrderReceiptDialogFragment.activity) {
                                // An order without an orderId is never sent for cancellation.
                                order.orderId?.let { presenter.cancelOrder(it) }
                            }
                        }
                    }
                }.show(parentFragmentManager, null)
            }
        } else {
            binding.orderReceiptCard.setText(getStringFromResourceWrapper(R.string.order_again))
            binding.orderReceiptCard.setOnClickListener {
                UiUtils.runIfAttached(context) {
                    presenter.orderAgain()
                }
            }
        }
    }

    override fun presentVendorUnavailable(vendorName: String?, openingTime: Map<String, OpenCloseTime>) {
        val nextAvailableDay = OrderingUtils.getNextOpening(requireContext(), openingTime, cbreConfig.getBuildingDataModel()?.dateFormats)
        // An empty or null vendor name leaves the modal without a description.
        val description = if (vendorName.isNullOrEmpty()) null else {
            val fullDescription = getStringFromResourceWrapper(R.string.ordering_vendor_unavailable_subtitle, vendorName, nextAvailableDay)
            // The first span covers vendorName.length characters from index 0, so it assumes the
            // formatted string starts with the vendor name (for "Cafe" that is the first 4
            // characters). The second span starts at the first occurrence of nextAvailableDay.
            fullDescription.createBoldSpan(0, vendorName.length).applyBoldRange(fullDescription.indexOf(nextAvailableDay), nextAvailableDay.length)
        }

        // cancel = null gives the modal a single close button and no second action.
        CbreModalDialog.createCustomDialog(
            header = getStringFromResourceWrapper(R.string.ordering_vendor_unavailable_title),
            description = description,
            icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_cart_warning),
            cta = getStringFromResourceWrapper(R.string.common_close),
            cancel = null,
        ).show(parentFragmentManager, "vendor_unavailable")
    }

    override fun presentNoAvailableProducts() {
        CbreModalDialog.createDialog(CbreModalDialog.DisplayMode.NO_AVAILABLE_PRODUCTS, null)
            .show(parentFragmentManager, "no_products")
    }

    override fun trackOrderAgainEvent(vendorID: String) {
        // The vendor id is passed both as the event value and as the VENDOR_ID parameter.
        AnalyticsTracker.trackEventWithParams(requireContext(), EventName.RE_ORDER_VIEWED, EventCategory.FOOD_AND_BEV, vendorID,
            mapOf(EventParameter.VENDOR_ID to vendorID))
    }

    override fun presentCloseReceipt() {
        dismiss()
    }

    override fun presentOrderCancelled(orderId: String) {
        // The listener hears about the cancellation before the dialog closes.
        listener?.onCancelled()
        dismiss()
    }

    override fun presentOrderAgainOrderChanged() {
        CbreModalDialog.createDialog(
            CbreModalDialog.DisplayMode.ORDER_CHANGES,
            object : CbreModalDialog.ModalDialogListener {
                override fun onConfirm() {
                    // Confirming the order-changes modal goes on to the same reorder path as an
                    // unchanged order.
                    presentOrderAgain()
                }
            }
        ).show(parentFragmentManager, "price_change")
    }

    override fun presentOrderAgain() {
        // The summary screen receives only a true flag under "OrderHistory", not the order model
        // itself.
        val orderDetails = bundleOf("OrderHistory" to true)
        // The receipt closes first, and then the order summary is displayed on the same activity.
        dismiss()
        OrderSummaryFragment.newInstance(orderDetails).display(requireActivity())
    }

    override fun presentReceiptDetails(receiptDetails: ArrayList<ViewBindingItem<*>>) {
        binding.orderReceiptRecycler.setItems(receiptDetails)
        // The scroll is posted so that it runs after the list has taken the new items, which
        // leaves the receipt showing from the top.
        binding.orderReceiptRecycler.post {
            presentInitialScrollPosition()
        }
    }

    override fun presentInitialScrollPosition() {
        binding.orderReceiptRecycler.scrollToPosition(0)
    }

    /**
     * Declared as a fun interface so that callers can set the listener with a lambda.
     */
    fun interface OrderCancelListener {
        fun onCancelled()
    }

    companion object {
        fun newInstance(orderHistoryModel: OrderHistoryModel): OrderReceiptDialogFragment {
            return OrderReceiptDialogFragment().apply {
                // The model is stored under the same "OrderHistory" key that onCreate reads back
                // with getSerializable.
                arguments = bundleOf("OrderHistory" to orderHistoryModel)
            }
        }
    }
}
