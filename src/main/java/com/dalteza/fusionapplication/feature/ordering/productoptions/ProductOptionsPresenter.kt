/*
 * Holds the state of the product options screen and rebuilds the whole row list after every
 * change. showProduct must be called first: it stores the product and its context, picks the
 * starting size and choices, and presents. Until then present and addToCart do nothing. Row
 * callbacks change sizeIndex, selected or count and call present again, which sends the view the
 * rows, count, unit price and a ready flag. addToCart builds a CartProduct from that same state.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions

import app.ordering.ui.CartSession
import app.ui.adapters.SectionHeaderItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.response.ordering.Product
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAttribute
import com.dalteza.fusionapplication.data.model.response.ordering.SelectType
import com.dalteza.fusionapplication.feature.ordering.model.CartAddon
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.dalteza.fusionapplication.feature.ordering.productoptions.model.ProductEditMode
import listitems.FooterItem
import listitems.SpacerItem
import ui.adapter.ViewBindingItem
import java.util.UUID

/**
 * The product options screen's logic: the product's sizes, its option groups (a "single" group
 * takes exactly one choice and must have one; a "multi" group takes any number), the quantity,
 * and the cart line they make. In UPDATE mode the choices start from the cart line whose uniqueId
 * is productGuid; in ADD mode from the items marked is_default_selected.
 */
class ProductOptionsPresenter(private val resources: ResourceProvider) {

    /**
     * The presenter holds the view as nullable, so calls made while no view is set are dropped.
     */
    interface View {
        fun presentAddToCart(cartProduct: CartProduct)
        fun presentListItems(items: List<ViewBindingItem<*>>, count: Int, totalBaseAmount: Float, isProductComplete: Boolean)
        fun presentProductAttributes(attributes: ArrayList<ProductAttribute>)
        fun presentRemoveFromCart(product: Product)
    }

    private var view: View? = null
    private var product: Product? = null
    private var categoryTitle: String? = null
    private var categoryId = -1
    private var categoryIndex = 0
    private var currencySymbol = ""
    private var mode = ProductEditMode.ADD
    private var count = 1
    private var productGuid: String? = null
    private var sizeIndex = 0
    /**
     * Feeds only the ready flag sent with the list: a closed restaurant makes it false even when
     * every single group has a choice.
     */
    private var isOpen = true

    /** Chosen item ids (product_option_id) per option group (option_id). */
    private val selected = linkedMapOf<String, MutableSet<String>>()

    fun setView(view: View?) {
        this.view = view
    }

    fun showProduct(
        product: Product,
        productCategoryTitle: String?,
        productCategoryId: Int,
        categoryIndex: Int,
        currencySymbol: String,
        mode: ProductEditMode,
        productCount: Int,
        productGuid: String?,
        productSize: Int,
        isRestaurantOpen: Boolean,
        incompleteCategoryId: String?
    ) {
        this.product = product
        this.categoryTitle = productCategoryTitle
        this.categoryId = productCategoryId
        this.categoryIndex = categoryIndex
        this.currencySymbol = currencySymbol
        this.mode = mode
        // A count of 0 or less becomes 1.
        this.count = productCount.coerceAtLeast(1)
        this.productGuid = productGuid
        this.isOpen = isRestaurantOpen
        val cartLine = if (mode == ProductEditMode.UPDATE) {
            // In UPDATE mode, a productGuid that matches no cart line leaves cartLine null, and
            // the defaults are used as in ADD mode.
            CartSession.cartProducts.firstOrNull { it.uniqueId == productGuid }
        } else null
        val prices = product.priceList.orEmpty()
        // The size comes from the cart line's size if it is in the price list, else from
        // productSize if it is a valid index, else 0. For example, with three prices, no cart line
        // and productSize 5, sizeIndex is 0.
        sizeIndex = cartLine?.let { line -> prices.indexOfFirst { it.size == line.size } }?.takeIf { it >= 0 }
            ?: productSize.takeIf { it in prices.indices } ?: 0
        // Clearing first drops choices left from a previous product; every option group then gets
        // an entry, which may be empty.
        selected.clear()
        product.options.orEmpty().forEach { option ->
            selected[option.optionId] = if (cartLine != null) {
                cartLine.addons.filter { it.categoryId == option.optionId }.map { it.addonId }.toMutableSet()
            } else {
                // Defaults skip sold-out items, so a single group whose only default is sold out
                // starts empty and stays incomplete until a choice is made.
                option.items.filter { it.isSelected == "1" && it.soldOut != "1" }
                    .map { it.productOptionId }.toMutableSet()
            }
        }
        present()
    }

    fun addToCart() {
        val product = product ?: return
        // Adding is refused silently while any single group is empty.
        if (!isComplete()) return
        view?.presentAddToCart(buildCartProduct(product))
    }

    private fun onSizeSelected(index: Int) {
        sizeIndex = index
        present()
    }

    private fun onItemToggled(optionId: String, itemId: String, type: SelectType) {
        val chosen = selected.getOrPut(optionId) { mutableSetOf() }
        if (type == SelectType.MULTI) {
            // remove returns false when the item was not chosen, so this one line toggles it on or
            // off.
            if (!chosen.remove(itemId)) chosen.add(itemId)
        } else {
            // A single group replaces its choice; tapping the chosen item keeps it chosen, so such
            // a group can't be emptied here.
            chosen.clear()
            chosen.add(itemId)
        }
        present()
    }

    private fun onCountChanged(newCount: Int) {
        count = newCount.coerceAtLeast(1)
        present()
    }

    /** Every "single" group has a choice. */
    private fun isComplete(): Boolean = product?.options.orEmpty().all {
        // Groups of any other type always count as complete.
        it.selectType != SelectType.SINGLE || !selected[it.optionId].isNullOrEmpty()
    }

    private fun basePrice(product: Product) = product.priceList.orEmpty().getOrNull(sizeIndex)?.price ?: 0f

    /**
     * Keeps the product's own group and item order, not the order in which items were tapped.
     */
    private fun chosenAddons(product: Product): List<CartAddon> = product.options.orEmpty().flatMap { option ->
        option.items.filter { selected[option.optionId]?.contains(it.productOptionId) == true }.map {
            CartAddon(
                categoryName = option.categoryName,
                categoryId = option.optionId,
                addonName = it.optionName,
                addonId = it.productOptionId,
                cost = it.priceAdjusted,
                type = option.selectType,
                isSoldOut = it.soldOut == "1",
                isRequired = option.selectType == SelectType.SINGLE
            )
        }
    }

    /** The unit price: the size's price plus the chosen items' adjustments. */
    private fun unitPrice(product: Product) = basePrice(product) + chosenAddons(product).sumOf { it.cost.toDouble() }.toFloat()

    /**
     * A new line gets a random UUID, while an edited line keeps productGuid and so still matches
     * its cart line. For example, a unit price of 4.50 with count 3 gives totalItemCost 13.50.
     */
    private fun buildCartProduct(product: Product): CartProduct {
        val price = product.priceList.orEmpty().getOrNull(sizeIndex)
        val unit = unitPrice(product)
        return CartProduct(
            uniqueId = productGuid ?: UUID.randomUUID().toString(),
            id = product.productID,
            name = product.productName.orEmpty(),
            productCategory = categoryTitle.orEmpty(),
            productCategoryId = categoryId,
            categoryIndex = categoryIndex,
            size = price?.size.orEmpty(),
            sizeLabel = price?.label.orEmpty(),
            productBaseCost = basePrice(product),
            productCost = unit,
            totalItemCost = unit * count,
            count = count,
            addons = chosenAddons(product),
            isSoldOut = product.soldOut == "1"
        )
    }

    /**
     * Row order: product header, then sizes (only when there are two or more), one section per
     * option group, a spacer, the quantity, the remove row (UPDATE only), and the long description
     * when it is not blank.
     */
    private fun present() {
        val product = product ?: return
        val items = mutableListOf<ViewBindingItem<*>>()
        items += ProductHeaderItem(product, currencySymbol) {
            view?.presentProductAttributes(ArrayList(product.attributes.orEmpty()))
        }
        val prices = product.priceList.orEmpty()
        if (prices.size > 1) {
            items += SectionHeaderItem(resources.getString(R.string.ordering_size))
            prices.forEachIndexed { index, price ->
                items += OptionChoiceItem(
                    "size:${price.size}", price.label, price.price, currencySymbol,
                    checked = index == sizeIndex, enabled = true
                ) { onSizeSelected(index) }
            }
        }
        product.options.orEmpty().forEach { option ->
            items += SectionHeaderItem(option.categoryName)
            option.items.forEach { item ->
                items += OptionChoiceItem(
                    "${option.optionId}:${item.productOptionId}", item.optionName, item.priceAdjusted, currencySymbol,
                    checked = selected[option.optionId]?.contains(item.productOptionId) == true,
                    enabled = item.soldOut != "1"
                ) { onItemToggled(option.optionId, item.productOptionId, option.selectType) }
            }
        }
        items += SpacerItem("quantity")
        items += QuantityItem(count, ::onCountChanged)
        if (mode == ProductEditMode.UPDATE) {
            items += RemoveFromCartItem { view?.presentRemoveFromCart(product) }
        }
        product.descriptionLong?.takeIf { it.isNotBlank() }?.let { items += FooterItem(it) }
        // The amount sent is the unit price, not multiplied by count; the count is sent beside it.
        view?.presentListItems(items, count, unitPrice(product), isComplete() && isOpen)
    }
}
