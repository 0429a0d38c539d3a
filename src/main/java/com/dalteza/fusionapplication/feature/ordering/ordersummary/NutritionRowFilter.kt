/*
 * Singleton predicate for picking nutrition rows out of a list of adapter items, returning true
 * exactly when the item is a CartNutritionAdapterItem.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import com.dalteza.fusionapplication.feature.ordering.ordersummary.model.CartNutritionAdapterItem
import ui.adapter.ViewBindingItem

object NutritionRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is CartNutritionAdapterItem
    }
}
