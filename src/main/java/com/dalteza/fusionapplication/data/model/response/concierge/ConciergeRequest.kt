package com.dalteza.fusionapplication.data.model.response.concierge

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.utility.DateTimeUtil
import dh.c_2
import java.io.Serializable
import java.util.Locale

class ConciergeRequest : Serializable {
    @c_2("capture_fields")
    var captureFields: List<CompletedCustomField>? = null

    @c_2("current_state")
    var currentState: RequestState? = null

    @c_2("current_state_label")
    var currentStateLabel: String? = null

    @c_2("id")
    var id: Int = 0

    @c_2("pending_approval")
    var pendingApproval: Boolean = false

    @c_2("qrcode")
    var qrcode: String? = null

    @c_2("requestedon")
    var requestedOn: String? = null

    @c_2("service")
    var service: Service? = null

    @c_2("service_type")
    var serviceType: String? = null

    @c_2("subscription")
    var subscription: SubscriptionDetails? = null

    /**
     * requestedOn must match "yyyy-MM-dd HH:mm:ss" and is parsed with the US locale. The result
     * uses the chosen date pattern in the device locale.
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

    /**
     * The id is shown as is, so a missing id appears as 0.
     */
    fun formatReferenceNumber(resources: ResourceProvider) =
        resources.getString(
            R.string.reference_num,
            id
        )

    /**
     * A request with no current state falls back to the default text colour.
     */
    fun getStateColour(resources: ResourceProvider) =
        resources.getColor(currentState?.colour ?: R.color.text_color)
}
