/*
 * Predicate object that keeps SummaryRowItem entries and rejects every other ViewBindingItem type,
 * whatever the item holds.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ui.adapter.SummaryRowItem
import ui.adapter.ViewBindingItem

object PaymentRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is SummaryRowItem
    }

}
