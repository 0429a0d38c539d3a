/*
 * A vertical LinearLayout built in code from two TextViews; bind puts the name in the first and
 * the combined terms in the second.
 */
package com.dalteza.fusionapplication.feature.concierge.requestdetails

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A request's subscription: the product's name, then its interval and cost on one line. */
class ConciergeSubscriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val nameView = TextView(context)
    private val termsView = TextView(context)

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(termsView)
    }

    fun bind(productName: String?, interval: String?, cost: String?) {
        nameView.text = productName
        // Null parts are dropped. Cost "£5" with interval "month" gives "£5 / month", cost alone
        // gives "£5", and both null give empty text.
        termsView.text = listOfNotNull(cost, interval).joinToString(" / ")
    }
}
