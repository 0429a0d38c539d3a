/*
 * Returns true for an adapter item only when it is a SummaryRowItem, and holds no state between
 * calls.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ui.adapter.SummaryRowItem
import ui.adapter.ViewBindingItem

object ProductRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is SummaryRowItem
    }

}
