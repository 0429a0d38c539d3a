/*
 * Maps a payment setup reply from JSON: provider, numeric id and provider-specific details.
 */
package com.dalteza.fusionapplication.data.model.response.payments

import com.google.gson.annotations.SerializedName

data class SetupPaymentResponse(
    @SerializedName("provider")
    val provider: PaymentProvider?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("provider_details")
    val providerDetails: ProviderDetails,
)
