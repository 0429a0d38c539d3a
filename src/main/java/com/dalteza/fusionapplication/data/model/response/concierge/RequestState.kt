package com.dalteza.fusionapplication.data.model.response.concierge

import com.aberdeenstandard.bcnfira.R
import dh.c_2

/**
 * colour is a colour resource id, which ConciergeRequest passes to ResourceProvider.getColor.
 */
enum class RequestState(val colour: Int) {
    @c_2("New")
    NEW(R.color.status_new),
    @c_2("In Progress")
    IN_PROGRESS(R.color.status_issue),
    @c_2("Complete")
    COMPLETE(R.color.status_complete);
}
