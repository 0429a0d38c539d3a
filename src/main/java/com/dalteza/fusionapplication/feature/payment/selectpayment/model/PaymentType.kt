/*
 * Lists the three payment kinds; two of the names double as PaymentMethod singleton ids.
 */
package com.dalteza.fusionapplication.feature.payment.selectpayment.model

enum class PaymentType {
    CARD,
    ON_ARRIVAL,
    LATER
}
