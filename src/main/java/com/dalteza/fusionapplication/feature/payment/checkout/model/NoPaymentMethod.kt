/*
 * A Throwable with no message or cause, told apart from others only by its type.
 */
package com.dalteza.fusionapplication.feature.payment.checkout.model

class NoPaymentMethod : Throwable()
