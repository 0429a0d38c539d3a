/*
 * Turns event booking and event detail responses into UI card models and list models, formatting
 * dates with the building's configured pattern. formatDateTime parses a timestamp that carries a
 * zone offset and reformats it, returning the input unchanged when it cannot parse it. toCardModel
 * and toEventItem both use it. toEventItem works out the sold-out text, the cost colour and a
 * session summary from the sessions that are not sold out, and gets its location text from
 * EventStatusHelper. toModelEvent and toModelSession copy fields one to one into newly created
 * ModelEventList and ModelSession objects.
 */
package app.eventmapping

import app.booking2.MyEvent
import app.format.applyAmPmCase
import app.format.isSameTimeZone
import app.ui.events.EventViewModel
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.model.response.events.EventSession
import com.dalteza.fusionapplication.feature.events.ModelEventList
import com.dalteza.fusionapplication.feature.events.ModelSession
import app.eventcard.EventCardModel
import java.text.SimpleDateFormat
import java.util.Locale

fun formatDateTime(
    dateString: String?,
    buildingData: BuildingDataModel
): String? {
    // Null or blank input is returned as it is, so a blank string stays blank and does not become
    // null.
    if (dateString.isNullOrBlank()) return dateString
    
    // Support seconds and timezone format
    val formats = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US)
    // The pattern needs seconds and a numeric offset such as +0100, so a value without seconds
    // fails to parse and is passed through unformatted.
    val date = try {
        formats.parse(dateString)
    } catch (e: Exception) {
        null
    }
    
    // A building-specific long date-time pattern wins, and the fallback uses a 12-hour clock with
    // an AM/PM marker.
    val format = buildingData.dateFormats.longDateWithTimeFormat?.format ?: "EEE, MMM dd, yyyy hh:mm a"
    val outputFormat = SimpleDateFormat(format, Locale.getDefault())
    // The formatter is configured before format is called, so the building's AM/PM setting affects
    // the output.
    outputFormat.applyAmPmCase(buildingData.dateFormats)
    
    // Text that cannot be parsed is shown raw rather than dropped.
    return date?.let { outputFormat.format(it) } ?: dateString
}

/**
 * Copies the booking fields into the card, except that only userBookedIsoDateTime is reformatted
 * and shortTimeZone is set to null when timeZone.isSameTimeZone() is true.
 */
fun MyEvent.toCardModel(
    buildingData: BuildingDataModel,
    onCancelClick: (booking: String, bookingId: String, sessionId: String, location: String) -> Unit,
    onViewDetailsClick: (location: String, label: String, title: String, prohibitCoaching: Boolean, status: String, statusText: String) -> Unit
) = EventCardModel(
    bookingId = bookingId,
    label = label,
    eventId = eventId,
    sessionId = sessionId,
    title = title,
    location = location,
    displayImageTag = displayImageTag,
    image = image,
    cost = cost,
    allowCancellation = allowCancellation,
    sessionStartTime = sessionStartTime,
    userBookedIsoDateTime = formatDateTime(userBookedIsoDateTime, buildingData),
    startEndTime = startEndTime,
    nextSessionDate = nextSessionDate,
    isCancelled = isCancelled,
    duration = duration,
    paymentStatus = paymentStatus,
    paymentStatusText = paymentStatusText,
    shortTimeZone = if (timeZone.isSameTimeZone()) null else shortTimeZone,
    onCancelClick = onCancelClick,
    onViewDetailsClick = onViewDetailsClick
)

/**
 * Each braced block below is invoked right away, and each one rebuilds the list of sessions that
 * are not sold out. A null sessionList counts as no available sessions, so the event shows as sold
 * out.
 */
fun EventDetails.toEventItem(
    resourceProvider: ResourceProvider,
    buildingData: BuildingDataModel,
    onReadMoreClicked: (String) -> Unit,
) = EventViewModel(
    itemId = eventID ?: "",
    title = title,
    description = description,
    image = image,
    costInfo = {
        val availableSessions = sessionList?.filterNot { it.soldOut }.orEmpty()
        if (availableSessions.isEmpty()) {
            // For example, if all three sessions have soldOut set, the sold-out text replaces the
            // cost.
            resourceProvider.getString(R.string.sold_out)
        } else {
            cost
        }
    }(),
    costColour = {
        val availableSessions = sessionList?.filterNot { it.soldOut }.orEmpty()
        when {
            // Sold out is checked before free. A costFloat of exactly 0 gives the complete colour,
            // and any other value gives the pending colour.
            availableSessions.isEmpty() -> resourceProvider.getColor(R.color.status_cancelled)
            costFloat == 0f -> resourceProvider.getColor(R.color.status_complete)
            else -> resourceProvider.getColor(R.color.status_pending)
        }
    }(),
    location = EventStatusHelper.prefixIfPresent(
        label = label,
        location = location,
        isDisplayImageTag = displayImageTag
    ).orEmpty(),
    lastTransactionDateTime = formatDateTime(lastTransactionDateTime, buildingData)
        ?.takeIf { it.isNotBlank() }
        ?.let { lastTransaction -> resourceProvider.getFormattedString(R.string.event_booked_date_time, lastTransaction) },
    eventOrderingInfoText = {
        val availableSessions = sessionList?.filterNot { it.soldOut }.orEmpty()
        if (availableSessions.size > 1) {
            // With more than one bookable session, generic text is shown instead of a single time.
            resourceProvider.getString(R.string.event_multiple_times)
        } else {
            // With one available session, that session is summarised. When every session is sold
            // out, the first listed session is used. A null sessionList gives an empty string.
            sessionSummary(availableSessions.firstOrNull() ?: sessionList?.firstOrNull())
        }
    }(),
    sessionList = sessionList,
    onReadMoreClicked = onReadMoreClicked
)

/**
 * Returns the next-session text and appends the short zone only when it is not blank and
 * isSameTimeZone() is false. For example, "10:00" with "CET" in a different zone gives "10:00
 * CET". A null session gives "".
 */
private fun sessionSummary(session: EventSession?): String =
    session?.let {
        val nextSession = it.nextSession.orEmpty()
        val shortTimeZone = it.shortTimeZone
        if (shortTimeZone.isNullOrBlank()) nextSession
        else if (!it.timeZone.isSameTimeZone()) "$nextSession ${it.shortTimeZone}"
        else nextSession
    }.orEmpty()

/**
 * The suppression covers the unchecked cast of the mapped session list below.
 */
@Suppress("UNCHECKED_CAST")
internal fun EventDetails.toModelEvent(): ModelEventList {
    val modelEventList = ModelEventList()

    modelEventList.eventID = eventID
    modelEventList.title = title
    modelEventList.description = description
    modelEventList.image = image
    modelEventList.label = label
    modelEventList.eventType = eventType
    modelEventList.cost = cost
    modelEventList.location = location
    modelEventList.displayReserve = displayReserve

    // The target type is nullable, so a null sessionList gives a null listSession instead of
    // throwing.
    val listSession = sessionList?.map { item ->
        item.toModelSession()
    } as ArrayList<ModelSession>?

    modelEventList.listSession = listSession
    // The image list always starts empty and is not filled from the response.
    modelEventList.listImages = arrayListOf()
    modelEventList.listFields = customFields
    modelEventList.displayImageTag = displayImageTag
    // When eventPolicies is null, both privacy and terms stay null.
    modelEventList.privacyPolicy = eventPolicies?.eventPrivacy
    modelEventList.termsConditions = eventPolicies?.eventTerms

    return modelEventList
}

internal fun EventSession.toModelSession(): ModelSession {
    val modelSession = ModelSession()
    modelSession.sessionID = sessionId
    modelSession.duration = duration
    modelSession.nextSession = nextSession
    modelSession.sessionTime = sessionTime
    // userBooked is a string flag, and only exactly "1" counts as booked, so null or any other
    // text maps to false.
    modelSession.userBooked = userBooked == "1"
    modelSession.sessionEndTime = endTime
    return modelSession
}
