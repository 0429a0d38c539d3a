/*
 * Holds credentials and endpoints for one integration as read from JSON, with JvmField exposing
 * each as a public field to Java.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RitualIntegration(
        @JvmField @SerializedName("client_id") var clientId: String,
        @JvmField @SerializedName("client_secret") var clientSecret: String,
        @JvmField @SerializedName("authentication_server") var authenticationServer: String,
        @JvmField @SerializedName("api_endpoint") var apiEndpoint: String,
        @JvmField @SerializedName("stripe_key") var stripeKey: String
) : Serializable {
    /**
     * Outside the constructor, so equals, hashCode and toString ignore it; it starts null, and
     * Gson fills it only from a key named accessToken.
     */
    var accessToken: String? = null
}
