package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

data class RitualIntegration(
        @JvmField @c_2("client_id") var clientId: String,
        @JvmField @c_2("client_secret") var clientSecret: String,
        @JvmField @c_2("authentication_server") var authenticationServer: String,
        @JvmField @c_2("api_endpoint") var apiEndpoint: String,
        @JvmField @c_2("stripe_key") var stripeKey: String
) {
    /**
     * This is declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var accessToken: String? = null
}
