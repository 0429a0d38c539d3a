/*
 * Request states keyed by the server's labels. Each state carries the colour resource that
 * ConciergeRequest.getStateColour resolves.
 */
package com.dalteza.fusionapplication.data.model.response.concierge

import com.aberdeenstandard.bcnfira.R
import com.google.gson.annotations.SerializedName

enum class RequestState(val colour: Int) {
    @SerializedName("New")
    NEW(R.color.status_new),
    @SerializedName("In Progress")
    IN_PROGRESS(R.color.status_issue),
    @SerializedName("Complete")
    COMPLETE(R.color.status_complete);
}
