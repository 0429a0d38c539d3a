package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

/**
 * Annotation strings differ from the constant names. For example, PAYMENT_FAILED carries "Payment
 * failed".
 */
enum class PaymentStatus {
    @c_2("Not required")
    PAYMENT_NONE,
    @c_2("New")
    PAYMENT_IS_NEW,
    @c_2("Payment failed")
    PAYMENT_FAILED,
    @c_2("Paid")
    PAYMENT_PAID,
    @c_2("Declined")
    PAYMENT_DECLINED,
    @c_2("Refunded")
    PAYMENT_REFUNDED,
    @c_2("Partially refunded")
    PAYMENT_PARTIALLY_REFUNDED
}
