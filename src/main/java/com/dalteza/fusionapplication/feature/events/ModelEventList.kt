/*
 * Holds one event's fields as mutable properties and is Serializable, so it can travel as a Bundle
 * or Intent extra.
 */
package com.dalteza.fusionapplication.feature.events

import com.dalteza.fusionapplication.data.model.response.customfields.CustomField
import com.dalteza.fusionapplication.data.policy.Policy
import java.io.Serializable

/**
 * An event as the older event screens hold it (mapped from EventDetails by toModelEvent).
 */
class ModelEventList : Serializable {
    /**
     * Every field starts null, or false, and is set one at a time by the mapping.
     */
    var eventID: String? = null
    var title: String? = null
    var description: String? = null
    var image: String? = null
    var label: String? = null
    var eventType: String? = null
    var cost: String? = null
    var location: String? = null
    var displayReserve: String? = null
    var listSession: ArrayList<ModelSession>? = null
    var listImages: ArrayList<String>? = null
    var listFields: List<CustomField>? = null
    var displayImageTag: Boolean = false
    var privacyPolicy: Policy? = null
    var termsConditions: Policy? = null
}
