/*
 * Runs checkout for the cart held in CartSession, acting as the view of an OrderSummaryPresenter
 * that it creates for each view. onViewCreated lists the cart and wires the tip, promo code and
 * terms controls to the presenter, mostly through small handler objects. It then starts loading
 * delivery locations and cards. The presenter answers through the OrderSummaryView callbacks: the
 * card list triggers a price request, and each price reply is stored, shown as the total and added
 * to the cart list as a summary row. Placing an order sends the last priced total, and a placed
 * order clears the cart and opens the confirmation.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import app.cart.addons.CartAddonAdapterItem
import app.format.formatCurrency
import app.format.setItems
import app.ordering.ui.CartSession
import app.ui.adapter.SummaryRowItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.PaymentType
import com.dalteza.fusionapplication.data.model.response.ordering.OrderDeliveryLocationModel
import com.dalteza.fusionapplication.data.model.response.ordering.OrderPriceDetails
import com.dalteza.fusionapplication.data.repository.OrderRepository
import com.dalteza.fusionapplication.data.repository.PaymentRepository
import com.dalteza.fusionapplication.databinding.FragmentOrderSummaryBinding
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.dalteza.fusionapplication.feature.ordering.orderconfirmation.OrderConfirmationFragment
import com.dalteza.fusionapplication.feature.ordering.ordersummary.model.CartProductAdapterItem
import com.dalteza.fusionapplication.feature.ordering.productoptions.ProductOptionsFragment
import com.dalteza.fusionapplication.feature.ordering.tipping.OrderTippingBottomSheet
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.utility.ViewUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import ui.adapter.ViewBindingItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The cart of the cart vendor (CartSession): its lines (a tap edits one, the cross removes it),
 * delivery or pickup, the tip, a promo code, the vendor's terms, the card to pay with and the
 * checked price; placing the order opens the order confirmation. The arguments' "OrderHistory"
 * flag says the cart was filled from an earlier order.
 */
@AndroidEntryPoint
class OrderSummaryFragment : Hilt_OrderSummaryFragment(R.layout.fragment_order_summary),
    OrderSummaryPresenter.OrderSummaryView {

    /**
     * Both factories give the same result: create only delegates to newInstance, which stores the
     * bundle as the arguments that showOrderPlaced later reads.
     */
    companion object {
        fun newInstance(bundle: Bundle): OrderSummaryFragment =
            OrderSummaryFragment().apply { arguments = bundle }

        fun create(bundle: Bundle): OrderSummaryFragment = newInstance(bundle)
    }

    /**
     * Filled by Hilt injection and needed by onViewCreated to build the PaymentRepository, so it
     * is set before the view is created.
     */
    @Inject
    lateinit var hostApi: HostApi

    /**
     * Binds the already inflated layout on each access through the delegate, so it is used only
     * between onViewCreated and onDestroyView.
     */
    private val binding by viewBinding(FragmentOrderSummaryBinding::bind)
    /**
     * Created anew in every onViewCreated, and cut loose from this view in onDestroyView so the
     * fragment stops receiving its callbacks.
     */
    private lateinit var presenter: OrderSummaryPresenter
    /**
     * The first card of the last card list, or null; showCards uses it to pick the payment type
     * and the card label.
     */
    private var card: CardModel? = null
    /**
     * The last price reply; placeOrder takes its total, and showCart adds the summary row only
     * once this is set.
     */
    private var price: OrderPriceDetails? = null

    /**
     * Read on every access, so it follows CartSession: the cart's vendor when one is set,
     * otherwise the vendor being browsed.
     */
    private val vendor get() = CartSession.cartVendor ?: CartSession.selectedVendor
    /**
     * May be null when the building data is missing; formatCurrency receives it as is, and the
     * addon items get an empty string instead.
     */
    private val currencySymbol get() = cbreConfig.getBuildingDataModel()?.currencySymbol

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is given its view right away, so replies to the calls at the end of this
        // method reach this fragment.
        presenter = OrderSummaryPresenter(OrderRepository(), PaymentRepository(hostApi)).also { it.view = this }
        val details = vendor?.details
        binding.orderSummaryVendor.text = details?.name
        binding.orderSummaryList.layoutManager = LinearLayoutManager(requireContext())
        // The first render has no price yet, so it shows only products and addons.
        showCart()

        // Tip: the vendor's default option until another one is picked.
        val tips = details?.tipOptions.orEmpty()
        // The tip row appears only when tipping is on and at least one option exists, which keeps
        // tips.first() from failing. For example, with options 10% and 15% (default), 15% is
        // preselected.
        if (details?.isTippingEnabled == true && tips.isNotEmpty()) {
            val default = tips.firstOrNull { it.isDefault } ?: tips.first()
            presenter.gratuityId = default.id
            binding.orderSummaryTip.visibility = View.VISIBLE
            binding.orderSummaryTip.text = getStringFromResourceWrapper(R.string.feat_ordering_tip, tipLabel(default.amount, default.type))
            binding.orderSummaryTip.setOnClickListener {
                // The sheet gets a copy of the options and the current choice; a new choice
                // updates the presenter and the label, then prices the order again with the
                // current delivery setting.
                OrderTippingBottomSheet.newInstance(ArrayList(tips), presenter.gratuityId, currencySymbol).apply {
                    listener = OrderTippingBottomSheet.TipSelectedListener { option ->
                        presenter.gratuityId = option.id
                        this@OrderSummaryFragment.binding.orderSummaryTip.text =
                            getStringFromResourceWrapper(R.string.feat_ordering_tip, tipLabel(option.amount, option.type))
                        presenter.makeGetOrderPriceCall(presenter.isDelivery)
                    }
                }.show(childFragmentManager, "tipping")
            }
        }

        // Promo code
        val addPromo = AddPromoHandler(presenter)
        // Editing the field clears the promo status, and Apply sends the field's current text.
        val clearPromoStatus = ClearPromoStatusHandler(presenter)
        val removePromo = RemovePromoHandler(presenter)
        binding.orderSummaryPromo.setText(CartSession.promoCode)
        binding.orderSummaryPromo.doAfterTextChanged { clearPromoStatus(it?.toString().orEmpty()) }
        binding.orderSummaryPromoApply.setOnClickListener { addPromo(binding.orderSummaryPromo.text.toString()) }
        binding.orderSummaryPromoStatus.setOnClickListener {
            // Clearing the field first fires doAfterTextChanged with an empty text, so the status
            // is cleared before the code is removed.
            binding.orderSummaryPromo.setText("")
            removePromo()
        }

        // Terms: the order is placed only while the vendor's terms are accepted; mandatory terms
        // start unticked.
        details?.policy?.takeIf { !it.url.isNullOrBlank() }?.let { policy ->
            val termsChanged = CheckChangedHandler(presenter)
            val termsClicked = TermsClickHandler(presenter)
            binding.orderSummaryTerms.visibility = View.VISIBLE
            // Set before the listener is attached, so this first state reaches the presenter only
            // through the direct onCheckChanged call. For example, mandatory terms start unticked
            // and not accepted.
            binding.orderSummaryTerms.isChecked = !policy.mandatory
            presenter.onCheckChanged(!policy.mandatory)
            binding.orderSummaryTerms.setOnCheckedChangeListener { _, isChecked -> termsChanged(isChecked) }
            // A long press, not a tap, opens the terms; returning true consumes it so the checkbox
            // does not also toggle.
            binding.orderSummaryTerms.setOnLongClickListener { termsClicked(); true }
        }

        binding.orderSummaryPlaceOrder.setOnClickListener { placeOrder() }
        // Delivery locations are asked for only when the vendor has an id; loadCards always runs,
        // and its reply triggers the first price request.
        details?.vendorID?.let { presenter.loadDeliveryLocations(it) }
        presenter.loadCards()
    }

    override fun onDestroyView() {
        presenter.view = null
        super.onDestroyView()
    }

    /**
     * Percent amounts drop trailing zeros, for example 15.0 gives "15%" and 12.5 gives "12.5%";
     * any other type is formatted as money with the building's currency symbol.
     */
    private fun tipLabel(amount: Double, type: String) =
        if (type == "percent") "${amount.toBigDecimal().stripTrailingZeros().toPlainString()}%"
        else amount.toFloat().formatCurrency(currencySymbol)

    /**
     * Does nothing while the terms are unaccepted or the cart is empty. Before any price reply,
     * the total sent is 0.
     */
    private fun placeOrder() {
        if (!presenter.termsAccepted || CartSession.cartProducts.isEmpty()) return
        showLoading()
        presenter.placeCurrentOrder(price?.costValues?.total ?: 0f)
    }

    /**
     * Rebuilds the whole list each time, listing each product followed by its addons and then the
     * summary row when a price is known. The enabled state of the button is recomputed here too.
     */
    override fun showCart() {
        val items = mutableListOf<ViewBindingItem<*>>()
        val productClicked = ProductClickedHandler(presenter)
        val removeProduct = RemoveProductHandler(presenter)
        val addonClicked = AddonClickedHandler(presenter)
        CartSession.cartProducts.forEach { product ->
            items += CartProductAdapterItem(product, currencySymbol, productClicked, removeProduct)
            product.addons.forEach { addon ->
                items += CartAddonAdapterItem(
                    addon.addonId, product.uniqueId, addon.categoryId, addon.categoryName, addon.addonName,
                    product.count, addon.cost, currencySymbol.orEmpty(), addon.type, addon.isSoldOut,
                    product.isSoldOut, false, addon.priceChange, addon.isRequired, addonClicked
                )
            }
        }
        price?.let { items += costSummary(it) }
        binding.orderSummaryList.setItems(items)
        binding.orderSummaryPlaceOrder.isEnabled = CartSession.cartProducts.isNotEmpty() && presenter.termsAccepted
    }

    /**
     * Maps the price reply onto the summary row, including the current promo code and the server's
     * message.
     */
    private fun costSummary(details: OrderPriceDetails) = SummaryRowItem(
        details.pricing.subtotal, details.pricing.tax, details.taxDetails.taxName, details.taxDetails.taxInclusive,
        details.pricing.promoDiscount, details.pricing.delivery, details.pricing.total,
        CartSession.promoCode, details.message, details.pricing.tip
    )

    /**
     * Finds the menu product by id across all menu categories and returns silently if the vendor
     * or the product is missing. The size is sent as its index in the price list, or -1 if none
     * matches.
     */
    override fun showProductOptions(cartProduct: CartProduct) {
        val vendor = vendor ?: return
        val product = vendor.menu.orEmpty().flatMap { it.products.orEmpty() }
            .firstOrNull { it.productID == cartProduct.id } ?: return
        CartSession.selectedVendor = vendor
        val bundle = Bundle().apply {
            putSerializable("Product", product)
            putInt("Product_Count", cartProduct.count)
            putString("Product_Guid", cartProduct.uniqueId)
            putInt("Product_Size", product.priceList.orEmpty().indexOfFirst { it.size == cartProduct.size })
            putString("VendorName", vendor.details?.name)
        }
        ProductOptionsFragment.newInstance(bundle).display(requireActivity())
    }

    /**
     * Opens the vendor's terms URL, if any, and shows the error message if the browser cannot open
     * it.
     */
    override fun showTerms() {
        vendor?.details?.policy?.url?.let {
            ViewUtils.openBrowser(true, requireContext(), it, null) { error -> showError(error.message) }
        }
    }

    /**
     * A null or blank message hides the status row.
     */
    override fun showPromoStatus(message: String?) {
        binding.orderSummaryPromoStatus.text = message
        binding.orderSummaryPromoStatus.visibility = if (message.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * The presenter's choice is honoured only while the cart has products.
     */
    override fun setPlaceOrderEnabled(enabled: Boolean) {
        binding.orderSummaryPlaceOrder.isEnabled = enabled && CartSession.cartProducts.isNotEmpty()
    }

    /**
     * With no card the payment switches to pay on arrival with an empty card id; either way a
     * fresh price request follows under the loading indicator.
     */
    override fun showCards(listCards: List<CardModel>) {
        card = listCards.firstOrNull()
        presenter.cardId = card?.cardId.orEmpty()
        presenter.paymentType = if (card != null) PaymentType.PAY_NOW else PaymentType.PAY_ON_ARRIVAL
        binding.orderSummaryCard.text = card?.let { "${it.brand} •••• ${it.last4}" }
            ?: getStringFromResourceWrapper(R.string.event_checkout_no_card)
        showLoading()
        presenter.makeGetOrderPriceCall(presenter.isDelivery)
    }

    /** The default location (else the first) is offered; ticking it delivers there in its first slot today. */
    override fun showDeliveryLocations(list: ArrayList<OrderDeliveryLocationModel>?) {
        // Prefers the location whose isDefaultLocation is the string "1", else the first one; a
        // null or empty list leaves the delivery option hidden.
        val location = list?.firstOrNull { it.isDefaultLocation == "1" } ?: list?.firstOrNull() ?: return
        val locationClick = LocationClickHandler(presenter)
        val timeClick = TimeClickHandler(presenter)
        val priceCall = OrderPriceCallHandler(presenter)
        binding.orderSummaryDelivery.visibility = View.VISIBLE
        binding.orderSummaryDelivery.text = getStringFromResourceWrapper(R.string.feat_ordering_deliver_to, location.name)
        // Ticking it picks the location's first delivery time for today's date, formatted in the
        // US locale so the digits are ASCII, before choosing the location. Unticking it prices the
        // order as pickup. A location without delivery times skips the time step.
        binding.orderSummaryDelivery.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                location.deliveryTimes?.firstOrNull()?.let {
                    timeClick(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), it.id)
                }
                locationClick(location.id)
            } else {
                priceCall(false)
            }
        }
    }

    override fun showPlaceOrderError(error: String) {
        hideLoading()
        binding.orderSummaryMessage.text = error
    }

    /**
     * Stores the reply before showCart, so the re-rendered list includes the summary row. The
     * promo message is shown only while a promo code is set.
     */
    override fun showPriceDetails(orderPriceDetails: OrderPriceDetails) {
        hideLoading()
        price = orderPriceDetails
        binding.orderSummaryTotal.text = orderPriceDetails.costValues.total.formatCurrency(currencySymbol)
        if (CartSession.promoCode != null) {
            showPromoStatus(orderPriceDetails.promoDetails.message)
        }
        showCart()
    }

    /**
     * A missing arguments bundle counts as not from history. The cart is cleared before the
     * confirmation opens.
     */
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

    /**
     * Disables placing the order; a later call to showCart or setPlaceOrderEnabled can enable it
     * again.
     */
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
