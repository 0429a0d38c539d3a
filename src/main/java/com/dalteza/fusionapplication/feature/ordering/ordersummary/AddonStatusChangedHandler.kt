package com.dalteza.fusionapplication.feature.ordering.ordersummary

/**
 * Arguments pass to onAddonStatusChanged in order: first string, second string, flag.
 */
class AddonStatusChangedHandler(private val receiver: OrderSummaryPresenter) :
    (String, String, Boolean) -> Unit {
    override fun invoke(arg1: String, arg2: String, arg3: Boolean) =
        receiver.onAddonStatusChanged(arg1, arg2, arg3)
}
