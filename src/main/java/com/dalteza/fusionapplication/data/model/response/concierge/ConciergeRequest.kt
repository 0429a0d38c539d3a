/*
 * Gson model of one concierge request, with its captured fields, state, service and optional
 * subscription. Its methods turn the stored values into display text and a colour through
 * ResourceProvider and DateTimeUtil.
 */
package com.dalteza.fusionapplication.data.model.response.concierge

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

class ConciergeRequest : Serializable {
    @SerializedName("capture_fields")
    var captureFields: List<CompletedCustomField> = emptyList()

    @SerializedName("current_state")
    var currentState: RequestState? = null

    @SerializedName("current_state_label")
    var currentStateLabel: String? = null

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("pending_approval")
    var pendingApproval: Boolean = false

    @SerializedName("qrcode")
    var qrcode: String? = null

    @SerializedName("requestedon")
    var requestedOn: String? = null

    /**
     * lateinit, so reading service before it is set throws UninitializedPropertyAccessException.
     * That happens, for example, when the "service" key was absent from the JSON.
     */
    @SerializedName("service")
    lateinit var service: Service

    @SerializedName("service_type")
    var serviceType: String? = null

    @SerializedName("subscription")
    var subscription: SubscriptionDetails? = null

    /**
     * Parses requestedOn as "yyyy-MM-dd HH:mm:ss" in the US locale and reformats it in the default
     * locale with the pattern picked for dateFormats. The result fills the requested_on string.
     */
    fun formatRequestedOn(resources: ResourceProvider, dateFormats: DateFormats): String {
        return resources.getString(
            R.string.requested_on,
            DateTimeUtil.convertBetweenDateFormat(
                requestedOn,
                "yyyy-MM-dd HH:mm:ss",
                Locale.US,
                DateTimeUtil.getDatePattern(dateFormats),
                Locale.getDefault()
            )
        )
    }

    fun formatReferenceNumber(resources: ResourceProvider) =
        resources.getString(
            R.string.reference_num,
            id
        )

    /**
     * A missing state, or a state name that matches no RequestState constant, falls back to
     * text_color.
     */
    fun getStateColour(resources: ResourceProvider) =
        resources.getColor(currentState?.colour ?: R.color.text_color)
}
