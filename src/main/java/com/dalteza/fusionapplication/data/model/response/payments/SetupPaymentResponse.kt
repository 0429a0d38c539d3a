package com.dalteza.fusionapplication.data.model.response.payments

import dh.c_2

/**
 * Only provider may be null; id and providerDetails are always required.
 */
data class SetupPaymentResponse(
    @c_2("provider")
    val provider: PaymentProvider?,
    @c_2("id")
    val id: Int,
    @c_2("provider_details")
    val providerDetails: ProviderDetails,
)
