package com.dalteza.fusionapplication.feature.payment

/**
 * What a payment is finalised for (finalisePayment sends [key] as "type").
 */
enum class PaymentFeature(val key: String) {
    EVENT("event"),
    SPACE("space")
}
