/*
 * Stateless predicate over adapter items that returns true only for SummaryRowItem instances and
 * false for anything else.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ui.adapter.SummaryRowItem
import ui.adapter.ViewBindingItem

object DiscountRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is SummaryRowItem
    }

}
