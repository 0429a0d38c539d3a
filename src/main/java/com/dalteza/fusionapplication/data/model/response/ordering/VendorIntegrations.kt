/*
 * Wraps the integration object found under the capitalized JSON key Ritual, exposed to Java as a
 * public field.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VendorIntegrations(@JvmField @SerializedName("Ritual") var ritual: RitualIntegration) : Serializable
