/*
 * Shows the booking confirmation screen and, when it is dismissed, adds the booked session to the
 * device calendar. newInstance puts the confirmation model, the event details and the session into
 * the arguments bundle, and onCreate reads the last two back. onDismissPress parses the session's
 * start and end strings, shifts both by the session's time zone and passes them to
 * UserUtils.addEventToCalendar with the event's title, description and location.
 */
package com.dalteza.fusionapplication.feature.events.bookings

import android.os.Bundle
import androidx.core.os.bundleOf
import app.format.parseDate
import com.dalteza.fusionapplication.common.ConfirmationFragment
import com.dalteza.fusionapplication.common.ConfirmationScreenModel
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.model.response.events.EventSession
import com.dalteza.fusionapplication.utility.UserUtils

class EventBookingSuccessFragment : ConfirmationFragment() {
    private var eventDetails: EventDetails? = null
    private var session: EventSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when a key is missing or holds another type, so onDismissPress
        // has to cope with absent details or session.
        eventDetails = arguments?.getSerializable(EVENT_DETAIL_KEY) as? EventDetails?
        session = arguments?.getSerializable(SESSION_DETAIL_KEY) as? EventSession?
    }


    override fun onDismissPress() {
        //Add event in calendar.
        val startDateUt = session?.sessionTime?.parseDate()
        val endDateUt = session?.endTime?.parseDate()

        // No calendar entry is added unless both times parse; dismissing still goes ahead either
        // way.
        if (startDateUt != null && endDateUt != null) {
            // Both bounds are shifted by this same value, which is null when there is no session
            // or it carries no time zone.
            val dateOffset = session?.timeZone

            val startDate = UserUtils.applyTimeZoneOffset(startDateUt.time, dateOffset)
            val endDate = UserUtils.applyTimeZoneOffset(endDateUt.time, dateOffset)

            val title = eventDetails?.title
            val description = eventDetails?.description
            val location = eventDetails?.location

            UserUtils.addEventToCalendar(
                context,
                title,
                description,
                location,
                startDate,
                endDate
            )
        }

    }

    companion object {
        fun newInstance(
            model: ConfirmationScreenModel,
            eventDetails: EventDetails?,
            session: EventSession?,
        ): EventBookingSuccessFragment =
            EventBookingSuccessFragment().apply {
                // The "model" key is written as a literal here, while the other two keys come from
                // the constants onCreate reads, so those must stay in step.
                arguments = bundleOf(
                    "model" to model,
                    EVENT_DETAIL_KEY to eventDetails,
                    SESSION_DETAIL_KEY to session
                )
            }

        /**
         * These keys are private and shared only by newInstance and onCreate.
         */
        private const val EVENT_DETAIL_KEY = "EventDetail"
        private const val SESSION_DETAIL_KEY = "SessionDetail"

    }

}
