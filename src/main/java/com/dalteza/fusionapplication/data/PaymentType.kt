package com.dalteza.fusionapplication.data

import dh.c_2

enum class PaymentType(val value: String) {
    /**
     * For every constant, the annotation argument and value hold the same string.
     */
    @c_2("pay_now")
    PAY_NOW("pay_now"),
    @c_2("pay_on_arrival")
    PAY_ON_ARRIVAL("pay_on_arrival"),
    @c_2("invalid_type")
    INVALID_TYPE("invalid_type")
}
