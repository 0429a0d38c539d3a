package com.dalteza.fusionapplication.feature.ordering.ordersummary

import android.os.Bundle
import android.view.View
import app.format.formatCurrency
import app.ordering.ui.CartSession
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.PaymentType
import com.dalteza.fusionapplication.data.model.response.ordering.OrderDeliveryLocationModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPriceDetails
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.data.repository.PaymentRepository
import com.dalteza.fusionapplication.databinding.FragmentOrderSummaryBinding
import com.dalteza.fusionapplication.feature.ordering.orderconfirmation.OrderConfirmationFragment
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The cart of the cart vendor (CartSession): its products, the card to pay with and the checked
 * price; placing the order opens the order confirmation. The arguments' "OrderHistory" flag says
 * the cart was filled from an earlier order.
 */
@AndroidEntryPoint
class OrderSummaryFragment : Hilt_OrderSummaryFragment(R.layout.fragment_order_summary),
    OrderSummaryPresenter.OrderSummaryView {

    companion object {
        fun newInstance(bundle: Bundle): OrderSummaryFragment =
            OrderSummaryFragment().apply { arguments = bundle }

        fun create(bundle: Bundle): OrderSummaryFragment = newInstance(bundle)
    }

    @Inject
    lateinit var hostApi: HostApi

    private val binding by viewBinding(FragmentOrderSummaryBinding::bind)
    private lateinit var presenter: OrderSummaryPresenter
    private var card: CardModel? = null
    private var deliveryLocationId: String? = null

    private val vendor get() = CartSession.cartVendor ?: CartSession.selectedVendor
    private val currencySymbol get() = cbreConfig.getBuildingDataModel()?.currencySymbol

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = OrderSummaryPresenter(OrderRepository(), PaymentRepository(hostApi)).also { it.view = this }
        binding.orderSummaryVendor.text = vendor?.details?.name
        binding.orderSummaryProducts.text = CartSession.cartProducts.joinToString("\n") {
            "${it.count} × ${it.name}  ${it.totalItemCost.formatCurrency(currencySymbol)}"
        }
        binding.orderSummaryPlaceOrder.setOnClickListener { placeOrder() }
        vendor?.details?.buildingId?.let { presenter.loadDeliveryLocations(it) }
        presenter.loadCards()
    }

    override fun onDestroyView() {
        presenter.view = null
        super.onDestroyView()
    }

    private fun paymentType() = if (card != null) PaymentType.PAY_NOW else PaymentType.PAY_ON_ARRIVAL

    private fun checkPrice() {
        val vendorId = vendor?.details?.vendorID ?: return
        if (CartSession.cartProducts.isEmpty()) return
        showLoading()
        presenter.placeOrderPriceCheck(
            card?.cardId.orEmpty(), vendorId, CartSession.cartProducts, deliveryLocationId, null,
            CartSession.startHour, CartSession.endHour, paymentType()
        )
    }

    private fun placeOrder() {
        val vendorId = vendor?.details?.vendorID ?: return
        showLoading()
        presenter.placeOrder(
            card?.cardId.orEmpty(), vendorId, 0f, CartSession.cartProducts, deliveryLocationId, null,
            CartSession.startHour, CartSession.endHour, null, 0, paymentType()
        )
    }

    override fun showCards(listCards: List<CardModel>) {
        card = listCards.firstOrNull()
        binding.orderSummaryCard.text = card?.let { "${it.brand} •••• ${it.last4}" }
            ?: getStringFromResourceWrapper(R.string.event_checkout_no_card)
        checkPrice()
    }

    override fun showDeliveryLocations(list: ArrayList<OrderDeliveryLocationModel>?) {
        deliveryLocationId = list?.firstOrNull()?.id
    }

    override fun showPlaceOrderError(error: String) {
        hideLoading()
        binding.orderSummaryMessage.text = error
    }

    override fun showPriceDetails(orderPriceDetails: OrderPriceDetails) {
        hideLoading()
        binding.orderSummaryTotal.text = orderPriceDetails.costValues.total.formatCurrency(currencySymbol)
    }

    override fun showOrderPlaced(orderId: String) {
        hideLoading()
        val fromHistory = arguments?.getBoolean("OrderHistory") ?: false
        CartSession.clearCart()
        OrderConfirmationFragment.newInstance(orderId, fromHistory).display(requireActivity())
    }

    override fun showOrderWarning(error: String) {
        hideLoading()
        binding.orderSummaryMessage.text = error
    }

    override fun showOrderBlocked() {
        hideLoading()
        binding.orderSummaryMessage.text = getStringFromResourceWrapper(R.string.order_summary_blocked)
        binding.orderSummaryPlaceOrder.isEnabled = false
    }

    override fun showError(error: String?) {
        hideLoading()
        binding.orderSummaryMessage.text = error
    }
}
