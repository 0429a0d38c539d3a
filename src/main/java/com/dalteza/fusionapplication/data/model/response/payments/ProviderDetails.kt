package com.dalteza.fusionapplication.data.model.response.payments

import com.google.gson.annotations.SerializedName

/**
 * What the payment provider needs to confirm a new card: the setup secret and the publishable key.
 */
data class ProviderDetails(
    @SerializedName("client_secret")
    val secret: String?,
    @SerializedName("public_key")
    val key: String?,
)
