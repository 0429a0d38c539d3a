/*
 * Shows one menu product's options so the user can add it to the cart, or change or remove an
 * entry already in it. When the view is created, the arguments bundle is read.
 * initializeMenuItemList picks the product, its category and the add-or-update mode from the
 * selected vendor. initializeControls then sets up the toolbar, cart badge and footer button, and
 * asks the presenter to build the option list. The presenter calls back through the View methods
 * to fill the list, change the cart held in CartSession, or show attributes. The presenter is
 * detached on pause and attached again on resume.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import app.ordering.ui.CartSession
import app.ordering.ui.getCartProducts
import app.ordering.ui.getCartVendor
import app.ordering.ui.getSelectedVendor
import app.ordering.ui.setCartProducts
import app.ordering.ui.setVendor
import app.ui.adapters.SectionHeaderItem
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.model.response.ordering.Product
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAttribute
import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.databinding.FragmentProductOptionsBinding
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment
import com.dalteza.fusionapplication.feature.ordering.productoptions.model.ProductEditMode
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.setItems
import ui.adapter.ViewBindingItem

class ProductOptionsFragment :
    CbreFragment(R.layout.fragment_product_options), ProductOptionsPresenter.View {

    private var bundle: Bundle? = null
    private val binding by viewBinding(FragmentProductOptionsBinding::bind)
    private val presenter = ProductOptionsPresenter(resourceWrapper)
    private var vendor: Vendor? = null
    private var product: Product? = null
    private var productCategory: String? = null
    /**
     * This is the position of the product's category in the vendor's menu, and it is passed on to
     * the presenter.
     */
    private var categoryIndex = 0
    /**
     * Stays -1 until initializeMenuItemList finds the product's category.
     */
    private var productCategoryId = -1
    /**
     * Holds the option id, taken from the arguments, whose section header the list scrolls to
     * once. presentListItems clears it after that first scroll.
     */
    private var incompleteCategoryId: String? = null
    private var isProductComplete = true
    /**
     * Starts as ADD. It switches to UPDATE when the arguments carry an existing cart Product to
     * edit.
     */
    private var productEditMode = ProductEditMode.ADD
    /**
     * Used as the default when the arguments have no Product_Count, so a new product starts at one
     * item.
     */
    private var productCount: Int = 1

    private fun handleBackPress() {
        onBackPressed()
    }

    /**
     * Reads product, vendor and the category fields, so it must run after initializeMenuItemList.
     */
    private fun initializeControls() {
        val themeInfo = cbreConfig.theme
        bundle?.let {
            binding.toolbar.title = it.getString("VendorName")
        }

        // This screen's toolbar is binding.toolbar; the cart bag below goes on it.
        if (cbreToolbar == null) cbreToolbar = binding.toolbar
        binding.toolbar.setOnBackClickListener {
            handleBackPress()
        }

        val cartProducts = CartSession.getCartProducts()
        if (cartProducts.isNullOrEmpty()) {
            cbreToolbar.setMenuIcon(R.drawable.ic_bag)
        } else {
            // The badge shows total items, not entries: two cart products with counts 2 and 3 give
            // a badge of 5.
            val count = cartProducts.sumOf { it.count }
            cbreToolbar.setMenuIconWithBadge(R.drawable.ic_bag, count) {
                bundle?.let {
                    // While adding, the bag opens the order summary with the same arguments. While
                    // editing, it just goes back.
                    if (productEditMode == ProductEditMode.ADD) {
                        OrderSummaryFragment.newInstance(it).display(requireActivity())
                    } else {
                        onBackPressed()
                    }
                }
            }
        }

        // Order matters here. A sold-out product hides the button. A closed vendor shows a
        // disabled "closed" button. Otherwise the button is enabled only when no required option
        // is missing.
        if (product?.soldOut == "1") {
            binding.footerButton.isGone = true
        } else if (vendor?.details?.isAvailable == "0") {
            binding.footerButton.apply {
                text = getStringFromResourceWrapper(R.string.ordering_currently_closed)
                isEnabled = false
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.button_disabled)
                )
                isVisible = true
            }
        } else {
            binding.footerButton.apply {
                isEnabled = isProductComplete
                themeInfo.footerColor?.let {
                    setBackgroundColor(it)
                }
                text = getStringFromResourceWrapper(R.string.add_to_cart)
                isVisible = true
            }
        }
        binding.footerButton.setOnClickListener {
            presenter.addToCart()
        }

        bundle?.let {
            val productGuid = it.getString("Product_Guid")
            val productSize = it.getInt("Product_Size")
            val incompleteCategoryId = it.getString("Product_Incomplete")
            // Removing the key from the arguments means a later pass over the same bundle, such as
            // a recreated view, starts without an incomplete category.
            it.remove("Product_Incomplete")

            this.incompleteCategoryId = incompleteCategoryId
            // The product counts as complete only when the arguments named no incomplete option.
            isProductComplete = incompleteCategoryId.isNullOrBlank()

            // The list is only built once a product was resolved. With no product, the presenter
            // is never asked to show anything.
            product?.let { product ->
                presenter.showProduct(
                    product = product,
                    productCategoryTitle = productCategory,
                    productCategoryId = productCategoryId,
                    categoryIndex = categoryIndex,
                    currencySymbol = cbreConfig.buildingData.currencySymbol,
                    mode = productEditMode,
                    productCount = productCount,
                    productGuid = productGuid,
                    productSize = productSize,
                    isRestaurantOpen = vendor?.details?.isAvailable == "1",
                    incompleteCategoryId = incompleteCategoryId
                )
            }
        }
    }

    /**
     * Takes one of two paths. A Product in the arguments means an existing cart entry is being
     * edited. Otherwise CategoryIndex and OptionIndex pick a new product from the menu.
     */
    private fun initializeMenuItemList() {
        vendor = CartSession.getSelectedVendor()
        bundle?.let { bundle ->
            if (bundle.getSerializable("Product") != null) {
                val selectedProduct = bundle.getSerializable("Product") as Product
                product = selectedProduct
                // Falls back to the current productCount of 1 when the key is missing.
                productCount = bundle.getInt("Product_Count", productCount)
                productEditMode = ProductEditMode.UPDATE
                this.vendor?.let { vendor ->
                    vendor.menu?.withIndex()?.firstOrNull { (index, menuItemCategory) ->
                        if (menuItemCategory.products.contains(selectedProduct)) {
                            productCategory = menuItemCategory.menuItemTitle
                            productCategoryId = menuItemCategory.id
                            categoryIndex = index
                            // This return leaves initializeMenuItemList itself once the category
                            // fields are set. The ?: return below only runs when no category
                            // contains the product, leaving the defaults in place.
                            return
                        }
                        false
                    } ?: return
                }
            } else {
                // getInt returns 0 for missing keys, so absent indices select the first category
                // and its first product.
                categoryIndex = bundle.getInt("CategoryIndex")
                val optionIndex = bundle.getInt("OptionIndex")
                vendor?.let { vendor ->
                    vendor.menu?.get(categoryIndex)?.let { category ->
                        productCategory = category.menuItemTitle
                        productCategoryId = category.id
                        product = category.products[optionIndex]
                        productEditMode = ProductEditMode.ADD
                    } ?: return
                }
            }
        }
    }


    /**
     * Logs an add-to-cart event with the product id, both as the label and as a bundle parameter.
     */
    private fun sendToAnalytics(productID: String) {
        val parameters = bundleOf(EventParameter.PRODUCT_ID.key to productID)
        AnalyticsTracker.trackEventWithBundle(
            context,
            EventName.ADD_TO_CART.key,
            EventCategory.FOOD_AND_BEV.key,
            productID,
            parameters
            )
    }
    /**
     * Same shape as sendToAnalytics, but logs a removal event instead.
     */
    private fun trackRemoveFromCartEvent(productID: String) {
        val parameters = bundleOf(EventParameter.PRODUCT_ID.key to productID)
        AnalyticsTracker.trackEventWithBundle(
            context,
            EventName.FOOD_AND_BEV_REMOVE_FROM_CART.key,
            EventCategory.FOOD_AND_BEV.key,
            productID,
            parameters
        )
    }
    /**
     * Detaching on pause keeps presenter callbacks from reaching a fragment that is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    override fun onResume() {
        super.onResume()
        presenter.setView(this)
    }

    /**
     * The arguments must be stored before the two init steps, because both read from bundle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.setView(this)
        bundle = arguments
        initializeMenuItemList()
        initializeControls()
        AnalyticsTracker.trackScreenView(
            activity,
            ScreenName.F_B_MENU_PRODUCT_OPTIONS.key,
            EventCategory.FOOD_AND_BEV.key,
            null
        )
    }

    /**
     * In ADD mode the product is added as a new entry. In UPDATE mode the cart entry with the same
     * uniqueId is replaced.
     */
    override fun presentAddToCart(cartProduct: CartProduct) {
        if (productEditMode == ProductEditMode.ADD) {
            // A non-empty cart from another vendor has to be replaced or kept first
            if (CartSession.getCartVendor() == null ||
                (CartSession.getSelectedVendor()?.details?.vendorID ==
                        CartSession.getCartVendor()?.details?.vendorID ||
                        CartSession.getCartProducts().isEmpty())
            ) {
                // This branch runs when there is no cart vendor, when the selected vendor matches
                // it by vendorID, or when the cart is empty. The selected vendor becomes the cart
                // vendor before the product is added.
                CartSession.setVendor(CartSession.getSelectedVendor())
                sendToAnalytics(cartProduct.id)
                CartSession.addProduct(cartProduct)
                onBackPressed()
            } else {
                // The cart holds products from a different vendor, so the user must choose between
                // replacing that cart and keeping it.
                CbreModalDialog.newInstance(
                    CbreModalDialog.DisplayMode.INCOMPLETE_ORDER,
                    object : CbreModalDialog.ModalDialogListener {
                        // Confirming discards the other vendor's cart and starts a new one holding
                        // only this product, under the selected vendor.
                        override fun onConfirm() {
                            CartSession.clearCart()
                            CartSession.setCartProducts(arrayListOf(cartProduct))
                            CartSession.setVendor(CartSession.getSelectedVendor())
                            onBackPressed()
                        }

                        // Cancelling keeps the existing cart and opens the order summary instead
                        // of adding.
                        override fun onCancel() {
                            bundle?.let {
                                OrderSummaryFragment.newInstance(it).display(requireActivity())
                            }
                        }
                    }
                ).show(parentFragmentManager, "empty_cart")
            }
        } else {
            // Entries are matched by uniqueId, so only the edited entry changes. Order and all
            // other entries stay the same.
            val updatedProducts = CartSession.getCartProducts().map {
                if (it.uniqueId == cartProduct.uniqueId) cartProduct else it
            }

            CartSession.setCartProducts(ArrayList(updatedProducts))
            onBackPressed()
        }
    }

    /**
     * The presenter calls this again whenever the options change, with the updated item list, item
     * count, base price and completeness.
     */
    override fun presentListItems(
        items: List<ViewBindingItem<*>>,
        count: Int,
        totalBaseAmount: Float,
        isProductComplete: Boolean
    ) {
        // The decoration is added only while the list has no adapter, which keeps repeated calls
        // from adding more divider decorations.
        if (binding.recyclerView.adapter == null) {
            val divider = ContextCompat.getDrawable(requireContext(), R.drawable.list_divider)
            val padding =
                ContextCompat.getDrawable(requireContext(), R.drawable.list_divider_padding)
            // Both divider insets are 16 dp, converted to pixels for the current screen density.
            val paddingInset = UiUtils.dpToPx(16f, requireContext()).toInt()
            if (divider != null && padding != null) {
                binding.recyclerView.addItemDecoration(
                    ProductOptionsDividerDecoration(
                        items,
                        padding,
                        divider,
                        paddingInset,
                        paddingInset
                    )
                )
            }
        }

        binding.recyclerView.setItems(items)

        // Scroll to the section header of the option that still needs a choice
        incompleteCategoryId?.let { id ->
            val requiredHeader = product?.options?.firstOrNull { it.optionId == id }?.categoryName
            // index is the first section header whose title equals the category name of the
            // incomplete option.
            requiredHeader?.let {
                val index = items.indexOfFirst { item ->
                    item is SectionHeaderItem && item.title == requiredHeader
                }
                binding.recyclerView.scrollToPosition(index)
            }
            // Cleared so the list jumps to the required section only on the first presentation.
            incompleteCategoryId = null
        }

        // Stored so that initializeControls sees the latest completeness if it runs again.
        this@ProductOptionsFragment.isProductComplete = isProductComplete

        // Uses the same precedence as initializeControls: sold out hides the button, and a closed
        // vendor disables it. Otherwise the text depends on the mode.
        binding.footerButton.apply {
            if (product?.soldOut == "1") {
                isVisible = false
            } else if (vendor?.details?.isAvailable == "0") {
                text = getStringFromResourceWrapper(R.string.ordering_currently_closed)
                isEnabled = false
                isVisible = true
            } else if (productEditMode == ProductEditMode.ADD) {
                // The total is the base amount times the count. For example, a base of 4.5 with
                // count 2 shows 9.0 next to the currency symbol.
                text =
                    getStringFromResourceWrapper(
                        R.string.ordering_add_to_cart,
                        count,
                        cbreConfig.buildingData.currencySymbol,
                        totalBaseAmount * count
                    )
                isVisible = true
                isEnabled = isProductComplete
            } else {
                // A plural resource is used so the update label agrees with the count. The count
                // is passed twice, once to pick the plural form and once as a format argument.
                text =
                    resourceWrapper.getQuantityString(
                        R.plurals.ordering_update_items,
                        count,
                        count,
                        cbreConfig.buildingData.currencySymbol,
                        totalBaseAmount * count
                    )
                isVisible = true
                isEnabled = isProductComplete
            }
        }
    }

    override fun presentProductAttributes(attributes: ArrayList<ProductAttribute>) {
        ProductAttributesDialogFragment.newInstance(attributes)
            .show(parentFragmentManager, "attributes")
    }

    /**
     * Removing the edit keys first means these arguments no longer open the product in UPDATE
     * mode.
     */
    override fun presentRemoveFromCart(product: Product) {
        bundle?.let {
            it.remove("Product")
            it.remove("Product_Count")
            // Falls back to the product's own id when the arguments carry no Product_Guid.
            val productGuid = it.getString("Product_Guid", product.productID)
            val cartProductArray = CartSession.getCartProducts()
            if (cartProductArray.isEmpty()) {
                return
            } else if (cartProductArray.count() == 1) {
                CbreModalDialog.newInstance(
                    CbreModalDialog.DisplayMode.EMPTY_CART,
                    object : CbreModalDialog.ModalDialogListener {
                        override fun onConfirm() {
                            trackRemoveFromCartEvent(product.productID)
                            CartSession.setCartProducts(
                                arrayListOf()
                            )
                            // Confirming pops back past the order summary entry, inclusively,
                            // because an empty cart has no summary left to show.
                            parentFragmentManager.popBackStack(
                                OrderSummaryFragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                        }

                        override fun onCancel() {
                            onBackPressed()
                        }
                    }).show(parentFragmentManager, "empty_cart")
            } else {
                // Only the entry with the matching uniqueId is removed, and the event is logged
                // only when one was found. The list is saved back either way.
                val index = cartProductArray.indexOfFirst { it.uniqueId == productGuid }
                if (index >= 0) {
                    cartProductArray.removeAt(index)
                    trackRemoveFromCartEvent(product.productID)
                }
                CartSession.setCartProducts(cartProductArray)
                onBackPressed()
            }
        }
    }

    companion object {
        /**
         * Wraps the given bundle as the fragment's arguments. The keys read above, such as
         * Product, CategoryIndex or Product_Guid, are expected to be in it.
         */
        fun newInstance(bundle: Bundle): ProductOptionsFragment {
            return ProductOptionsFragment().apply {
                arguments = bundle
            }
        }
    }
}
