/*
 * Groups a payment provider with a state string, a pending-confirmation flag and four further
 * strings, all read by Gson. Only provider is declared nullable; the rest are non-null in Kotlin
 * and have no defaults, so each must be passed to the constructor. equals, hashCode and toString
 * each cover all seven properties.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.dalteza.fusionapplication.data.model.response.payments.PaymentProvider
import com.google.gson.annotations.SerializedName

class PaymentState(
    @field:SerializedName("provider")
    var provider: PaymentProvider?,

    @field:SerializedName("state")
    private var state: String,

    @field:SerializedName("pending_payment_confirmation")
    var pendingPaymentConfirmation: Boolean,

    @field:SerializedName("client_secret")
    var clientSecret: String,

    @field:SerializedName("public_key")
    var publicKey: String,

    @field:SerializedName("connected_account")
    var connectedAccount: String,

    @field:SerializedName("fallback_url")
    private var fallbackUrl: String
) {

    /**
     * Compares all seven properties in declaration order; provider is compared through its own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentState) return false

        if (provider != other.provider) return false
        if (state != other.state) return false
        if (pendingPaymentConfirmation != other.pendingPaymentConfirmation) return false
        if (clientSecret != other.clientSecret) return false
        if (publicKey != other.publicKey) return false
        if (connectedAccount != other.connectedAccount) return false
        if (fallbackUrl != other.fallbackUrl) return false

        return true
    }

    /**
     * Seeds the result with provider's hash, or 0 when provider is null. The remaining properties
     * are non-null types, so their hashCode is called directly.
     */
    override fun hashCode(): Int {
        var result = provider?.hashCode() ?: 0
        result = 31 * result + state.hashCode()
        result = 31 * result + (if (pendingPaymentConfirmation) 1 else 0)
        result = 31 * result + clientSecret.hashCode()
        result = 31 * result + publicKey.hashCode()
        result = 31 * result + connectedAccount.hashCode()
        result = 31 * result + fallbackUrl.hashCode()
        return result
    }

    /**
     * Two labels differ from the property names: pendingPaymentConfirmation prints as
     * isPendingConfirmation, and connectedAccount prints as account.
     */
    override fun toString(): String {
        return "PaymentState(provider=$provider, state=$state, isPendingConfirmation=$pendingPaymentConfirmation, clientSecret=$clientSecret, publicKey=$publicKey, account=$connectedAccount, fallbackUrl=$fallbackUrl)"
    }
}
