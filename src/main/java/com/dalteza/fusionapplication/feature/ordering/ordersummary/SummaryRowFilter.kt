/*
 * Accepts a ViewBindingItem only when it is a SummaryRowItem or one of its subtypes, otherwise
 * returns false, and keeps no state.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ui.adapter.SummaryRowItem
import ui.adapter.ViewBindingItem

object SummaryRowFilter : (ViewBindingItem<*>) -> Boolean {
    override fun invoke(it: ViewBindingItem<*>): Boolean {
        return it is SummaryRowItem
    }

}
