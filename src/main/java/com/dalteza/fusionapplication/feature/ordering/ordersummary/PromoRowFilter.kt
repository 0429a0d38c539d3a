/*
 * Singleton type check on ViewBindingItem that matches SummaryRowItem instances, including
 * subclasses, and rejects all other items.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ui.adapter.SummaryRowItem
import ui.adapter.ViewBindingItem

object PromoRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is SummaryRowItem
    }

}
