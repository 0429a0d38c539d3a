/*
 * Exposes six event endpoints: listing events, listing the user's bookings, booking, cancelling,
 * an attempt check and sending a user key. Each method builds its URL from a handler constant and
 * picks a Gson type token. Where the call sends data, it also builds a JSON body, and it then
 * passes everything with the caller's listener to a new ApiRequestClient. Reads put their inputs
 * in the query map and use GET, while bookEvents and cancelEvents send a JSON body by POST.
 * sendUserKey stands apart: its token names SendUserKeyResponse without the ServerResponseModel
 * wrapper, and it goes through requestString instead of get.
 */
package com.dalteza.fusionapplication.data.repository

import app.booking2.MyEventsList
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.events.BookEventResponse
import com.dalteza.fusionapplication.data.model.response.events.EventAttemptResponse
import com.dalteza.fusionapplication.data.model.response.events.EventCancellationResponse
import com.dalteza.fusionapplication.data.model.response.events.Events
import com.dalteza.fusionapplication.data.model.response.events.SendUserKeyResponse
import com.google.gson.reflect.TypeToken

class EventRepository : ApiRequest() {

    /**
     * Each handler name is used twice per call, once for the URL and once as the client's first
     * argument, so a single constant keeps both in step.
     */
    private companion object {

        const val AttemptHandler = "attempt"

        const val BookEventsHandler = "bookEvents"

        const val CancelEventsHandler = "cancelEvents"

        const val GetEventsHandler = "getEvents"

        const val MyBookingHandler = "getMyBooking"

        const val SendUserKeyHandler = "send_user_key"
    }

    private class AttemptTypeToken : TypeToken<ServerResponseModel<EventAttemptResponse>>()
    private class BookEventsTypeToken : TypeToken<ServerResponseModel<BookEventResponse>>()
    private class CancelEventsTypeToken : TypeToken<ServerResponseModel<EventCancellationResponse>>()
    private class GetEventsTypeToken : TypeToken<ServerResponseModel<Events>>()
    private class MyBookingTypeToken : TypeToken<ServerResponseModel<MyEventsList>>()
    /**
     * Unlike the other tokens, this one is not wrapped in ServerResponseModel, which pairs with
     * the requestString call in sendUserKey.
     */
    private class SendUserKeyTypeToken : TypeToken<SendUserKeyResponse>()

    /**
     * The code argument is sent under the query key "hash", and all three values are required
     * non-null strings.
     */
    fun requestEventAttempt(
        date: String,
        code: String,
        buildingID: String,
        listener: ResponseCallback<EventAttemptResponse>
    ) {
        val url = buildRequestUrl(
            mapOf(
                "date" to date,
                "hash" to code,
                "buildingid" to buildingID
            ),
            AttemptHandler,
            listener,
        )
        val type = AttemptTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(
                AttemptHandler,
                type,
                listener,
            )
    }

    /**
     * The caller's map is serialized as it stands, with no keys added, renamed or checked here, so
     * the caller must supply every booking field.
     */
    fun bookEvents(data: Map<String, Any>, listener: ResponseCallback<BookEventResponse>) {
        val url = buildRequestUrl(null, BookEventsHandler, listener)
        val body = toJsonPayload(data, BookEventsHandler, listener)
        val type = BookEventsTypeToken().type
        ApiRequestClient()
            .configure(
                1, // POST
                url,
            )
            .postJson(
                BookEventsHandler,
                type,
                body,
                listener,
            )
    }

    fun cancelEvents(
        eventId: String?,
        sessionId: String?,
        sessionTime: String?,
        listener: ResponseCallback<EventCancellationResponse>
    ) {
        // Nullable values go into the map unchanged, and nothing here drops or replaces a null
        // before serialization.
        val params = mapOf(
            "eventid" to eventId,
            "sessionid" to sessionId,
            "session_time" to sessionTime
        )

        val url = buildRequestUrl(null, CancelEventsHandler, listener)
        val body = toJsonPayload(params, CancelEventsHandler, listener)
        val type = CancelEventsTypeToken().type
        ApiRequestClient()
            .configure(
                1, // POST
                url,
            )
            .postJson(
                CancelEventsHandler,
                type,
                body,
                listener,
            )
    }

    fun getEvents(category: String?, itemId: String?, listener: ResponseCallback<Events>) {
        // itemId takes precedence over category, and at most one filter is sent. For example,
        // itemId "42" with category "gym" sends only the item id key, and itemId "" with category
        // "gym" sends the category key. If both are null or empty, the query parameters are null.
        val url = buildRequestUrl(
            when {
                !itemId.isNullOrEmpty() -> mapOf(
                    AppConsts.BUNDLE_ARGUMENT_KEYS.ITEM_ID_KEY.key to itemId
                )

                !category.isNullOrEmpty() -> mapOf(
                    AppConsts.BUNDLE_ARGUMENT_KEYS.CATEGORY_KEY.key to category
                )

                else -> null
            },
            GetEventsHandler,
            listener,
        )
        val type = GetEventsTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(
                GetEventsHandler,
                type,
                listener,
            )
    }

    fun getMyBooking(listener: ResponseCallback<MyEventsList>) {
        val url = buildRequestUrl(null, MyBookingHandler, listener)
        val type = MyBookingTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(
                MyBookingHandler,
                type,
                listener,
            )
    }

    /**
     * Only userKey and buildingID are required. The four nullable ids go into the query map
     * unchanged, so a missing one reaches buildRequestUrl as a null value.
     */
    fun sendUserKey(
        userKey: String,
        buildingID: String,
        eventTimeId: String?,
        eventId: String?,
        tenantId: String?,
        eventDate: String?,
        listener: ResponseCallback<SendUserKeyResponse>
    ) {
        val url = buildRequestUrl(
            mapOf(
                "userkey" to userKey,
                "eventtimeid" to eventTimeId,
                "buildingid" to buildingID,
                "eventid" to eventId,
                "tenantid" to tenantId,
                "event_date" to eventDate
            ),
            SendUserKeyHandler,
            listener,
        )
        val type = SendUserKeyTypeToken().type
        // requestString is used here rather than get, matching the unwrapped token above.
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .requestString(
                SendUserKeyHandler,
                type,
                listener,
            )
    }
}
