package com.dalteza.fusionapplication.feature.ordering.ordersummary

/**
 * Both strings and the flag reach onAddonStatusChanged in the order received.
 */
class AddonStatusHandler(private val receiver: OrderSummaryPresenter) :
    (String, String, Boolean) -> Unit {
    override fun invoke(arg1: String, arg2: String, arg3: Boolean) =
        receiver.onAddonStatusChanged(arg1, arg2, arg3)
}
