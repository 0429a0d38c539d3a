/*
 * Predicate that accepts an adapter item when it is either a CartProductAdapterItem or a
 * CartAddonAdapterItem; items of any other type return false, and the check stops at the first
 * match.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.cart.addons.CartAddonAdapterItem
import com.dalteza.fusionapplication.feature.ordering.ordersummary.model.CartProductAdapterItem
import ui.adapter.ViewBindingItem

object ProductOrAddonFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is CartProductAdapterItem || it is CartAddonAdapterItem
    }

}
