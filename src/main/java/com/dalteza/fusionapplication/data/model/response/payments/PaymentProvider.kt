package com.dalteza.fusionapplication.data.model.response.payments

import dh.c_2

/**
 * There is only one constant, so a `when` over it needs just one branch.
 */
enum class PaymentProvider {
    @c_2("stripe")
    STRIPE
}
