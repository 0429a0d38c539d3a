package com.dalteza.fusionapplication.utility.analytics

import analytics.AnalyticsEvent
import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.AuthModel
import com.dalteza.fusionapplication.data.model.response.events.EventAttemptResponse
import com.dalteza.fusionapplication.data.model.response.events.EventDetails
import com.dalteza.fusionapplication.data.repository.AnalyticsRepository
import com.dalteza.fusionapplication.utility.StringUtils
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Utility object for handling analytics events throughout the app.
 *
 * This class provides utility methods for tracking user interactions and events,
 * including screen views, user actions, document downloads, and various app events.
 * It integrates with Firebase Analytics for analytics tracking.
 *
 */
object AnalyticsTracker {

    // Tag for logging purposes
    private val TAG = AnalyticsTracker::class.java.name

    // Date format for timestamp generation
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Gets the tag for logging purposes
     * @return The tag string
     */
    @JvmStatic
    fun getTag(): String {
        return TAG
    }

    // Helper classes for type tokens used in JSON serialization
    private class EventListReadTypeToken : TypeToken<ArrayList<AnalyticsEvent>>()
    /**
     * All three tokens describe the same ArrayList<AnalyticsEvent> type. Subclassing TypeToken
     * keeps the generic argument readable by Gson at runtime.
     */
    private class EventListWriteTypeToken : TypeToken<ArrayList<AnalyticsEvent>>()

    private class EventListTypeToken : TypeToken<ArrayList<AnalyticsEvent>>()

    /**
     * Reads a list of events from an offline analytics file and converts them into a JSON element.
     *
     * @param fileToRead The file containing the offline analytics events
     * @return The list of events as a JSON element, or null if reading fails
     */
    private fun readEventsAsJson(fileToRead: File): JsonElement? {
        val events: ArrayList<AnalyticsEvent>? = readFromFile(fileToRead)
        return if (events != null) {
            Gson().toJsonTree(events, EventListTypeToken().type)
        } else null
    }

    /**
     * Reads a list of events from an offline analytics file.
     *
     * @param file The file containing the offline analytics events
     * @return The list of events, or null if the file is not found
     */
    private fun readFromFile(file: File): ArrayList<AnalyticsEvent>? {
        val gson = Gson()
        var events: ArrayList<AnalyticsEvent>? = null
        try {
            val fileReader = FileReader(file)
            BufferedReader(fileReader).use { reader ->
                // Gson returns null for an empty file, and callers treat that like a missing file.
                // Malformed JSON is logged and also treated like a missing file.
                events = gson.fromJson(reader, EventListReadTypeToken().type)
            }
        } catch (e: FileNotFoundException) {
            Timber.d("$TAG #### readFromFile EXCEPTION: ${e.message}")
        } catch (e: JsonParseException) {
            Timber.d("$TAG #### readFromFile EXCEPTION: ${e.message}")
        }
        return events
    }

    /**
     * Saves an analytics event to file storage.
     * 
     * This method appends new events to an existing file, creating the file
     * if it doesn't exist. Uses synchronized access to prevent file corruption
     * from concurrent writes.
     * 
     * @param context The context for file system access
     * @param analyticsEvent The event to be saved
     */
    @Synchronized
    private fun saveEvent(context: Context, analyticsEvent: AnalyticsEvent) {
        try {
            // Generate timestamp for the event
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The shared SimpleDateFormat is not thread-safe; @Synchronized serialises its use
            // along with the file access. The zone is set before formatting so timestamps are UTC,
            // in a form like 14:05:09 after the date.
            val timestamp = dateFormat.format(Date(System.currentTimeMillis()))

            // Set up file for storing events
            val file = File(context.getExternalFilesDir(null), "host_analytics.json")
            analyticsEvent.timestamp = timestamp

            // Read existing events from file
            var events: ArrayList<AnalyticsEvent>? = readFromFile(file)

            // Initialize event list if it's null
            if (events == null) {
                // Reached for a missing or empty file, so the new event starts a fresh list.
                events = ArrayList()
            }

            // Add new event to the list
            events.add(analyticsEvent)

            // Convert event list to JSON and write to file
            val listType = EventListWriteTypeToken().type
            // The whole pending list is serialised on every save. Cost grows with the number of
            // events stored since the last upload.
            val jsonList = Gson().toJson(events, listType)
            Timber.d("$TAG #### converted:$jsonList")
            Timber.d("$TAG #### Total analytics: + ${events.size}")

            // FileOutputStream truncates by default, so the file is replaced with the complete
            // list instead of being appended to.
            FileOutputStream(file).use { fileOutputStream ->
                fileOutputStream.write(jsonList.toByteArray())
            }

        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    /**
     * Removes the first [count] events from the stored file, keeping events saved after them.
     */
    @Synchronized
    private fun removeUploadedEvents(file: File, count: Int) {
        val events = readFromFile(file)
        if (events == null || events.size <= count) {
            file.delete()
            return
        }
        try {
            val remaining = ArrayList(events.subList(count, events.size))
            val jsonList = Gson().toJson(remaining, EventListWriteTypeToken().type)
            FileOutputStream(file).use { it.write(jsonList.toByteArray()) }
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    /**
     * Uploads stored analytics events to the server.
     * 
     * This method checks if there are any stored events and if the user is authenticated,
     * then attempts to upload the events to the server for tracking purposes.
     * 
     * @param context The context used for file access and session retrieval
     */
    @JvmStatic
    fun uploadStoredEvents(context: Context) {
        // This file name must match the one in saveEvent.
        val offlineFile = File(context.getExternalFilesDir(null), "host_analytics.json")
        if (offlineFile.exists()) {
            val user = UiUtils.getSession(context).user
            // Without an auth token nothing is sent, and events keep accumulating in the file.
            if (user?.authToken != null) {
                // Stops without deleting the file when it cannot be read into events.
                val events = synchronized(this) { readEventsAsJson(offlineFile) } ?: return
                val uploadedCount = events.asJsonArray.size()

                // The uploaded events are removed in both callbacks, so each stored batch is sent
                // at most once.
                AnalyticsRepository().putAnalyticsEvents(events, object : ResponseCallback<Any> {
                    override fun onSuccess(response: Any?) {
                        Timber.d("${getTag()} #### onSuccess: $response")
                        // Remove uploaded events after successful upload
                        removeUploadedEvents(offlineFile, uploadedCount)
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        Timber.d("${getTag()} #### onError: ${errorResponse.message}")
                        // Remove uploaded events after a failed upload as well
                        removeUploadedEvents(offlineFile, uploadedCount)
                    }
                })
            }
        }
    }

    /**
     * Tracks a basic analytics event with essential parameters.
     * 
     * This method creates a new AnalyticsEvent and saves it to storage
     * for later upload to the server.
     * 
     * @param context The context used for file access
     * @param eventName The name of the event
     * @param eventCategory The category of the event
     * @param eventLabel Optional label for additional context
     * @param eventExtra Optional extra information
     * @param params Optional map of additional parameters
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        context: Context?,
        eventName: String,
        eventCategory: String,
        eventLabel: String?,
        eventExtra: String? = null,
        params: Map<String, String>? = null
    ) {
        // A null context records nothing.
        if (context == null) return

        val analyticsEvent = AnalyticsEvent()
        analyticsEvent.eventName = eventName
        analyticsEvent.eventCategory = eventCategory
        analyticsEvent.eventLabel = eventLabel
        analyticsEvent.eventExtra = eventExtra
        analyticsEvent.params = params

        // Save event to storage for later upload
        saveEvent(context, analyticsEvent)
    }

    /**
     * Tracks when a document is downloaded.
     * 
     * @param context The context used for tracking
     * @param documentId The ID of the downloaded document
     */
    @JvmStatic
    fun trackDocumentDownloaded(context: Context?, documentId: String) {
        trackEvent(
            context,
            EventName.DOCUMENT_DOWNLOADED.key,
            EventCategory.DOCUMENTS.key,
            documentId,
        )
    }

    /**
     * Tracks an event with strongly-typed parameters for Firebase Analytics.
     * 
     * This method uses enum values for the event name, category and parameter keys.
     * 
     * @param context The context used for tracking and Firebase
     * @param eventName The event name enum
     * @param eventCategory The event category enum
     * @param eventLabel Optional label for additional context
     * @param eventParams Optional map of parameters using enum keys
     * @param eventExtra Optional extra information
     */
    @JvmStatic
    fun trackEventWithParams(
        context: Context,
        eventName: EventName,
        eventCategory: EventCategory,
        eventLabel: String? = null,
        eventParams: Map<EventParameter, String>? = null,
        eventExtra: String? = null
    ) {
        // Create a Bundle for Firebase Analytics
        val params = Bundle()
        if (eventParams != null) {
            // The stored params use the same string keys as this bundle, because mapKeys replaces
            // each enum key with its key value.
            for ((key, value) in eventParams) {
                params.putString(key.key, value)
            }
        }

        // Log the event to Firebase Analytics
        logFirebaseEvent(
            context,
            eventName.key,
            params
        )

        // Track the event in our own analytics system
        trackEvent(
            context = context,
            eventName = eventName.key,
            eventCategory = eventCategory.key,
            eventLabel = eventLabel,
            eventExtra = eventExtra,
            params = eventParams?.mapKeys { it.key.key },
        )
    }

    /**
     * Tracks an event with additional parameters passed as a Firebase Analytics Bundle.
     * 
     * @param context The context used for tracking and Firebase
     * @param eventName The event name string
     * @param eventCategory The event category string
     * @param eventLabel Optional label for additional context
     * @param params Optional Bundle of additional parameters for Firebase
     * @param eventExtra Optional extra information
     */
    @JvmStatic
    fun trackEventWithBundle(
        context: Context?,
        eventName: String,
        eventCategory: String,
        eventLabel: String?,
        params: Bundle?,
        eventExtra: String? = null
    ) {
        // A null context skips both Firebase and local storage.
        if (context == null) return
        // Log the event to Firebase Analytics
        logFirebaseEvent(
            context = context,
            eventName = eventName,
            params = params
        )

        // Track the event in our own analytics system
        trackEvent(
            context = context,
            eventName = eventName,
            eventCategory = eventCategory,
            eventLabel = eventLabel,
            eventExtra = eventExtra,
            params = null // We don't keep the original bundle for our own storage
        )
    }

    /**
     * Variant of trackEventWithBundle with only essential parameters.
     * Allows calling without the eventExtra parameter.
     * 
     * @param context The context used for tracking and Firebase
     * @param eventName The event name string
     * @param eventCategory The event category string
     * @param eventLabel Optional label for additional context
     * @param params Optional Bundle of additional parameters for Firebase
     */
    @JvmStatic
    fun trackBundleEvent(
        context: Context?,
        eventName: String,
        eventCategory: String,
        eventLabel: String?,
        params: Bundle?,
    ) {
        trackEventWithBundle(context, eventName, eventCategory, eventLabel, params)
    }

    /**
     * Logs an event to Firebase Analytics.
     * 
     * This method sends the event data to Firebase for tracking and analysis.
     * It also adds the session's building ID to the parameters if available.
     * 
     * @param context The context used for Firebase Analytics
     * @param eventName The name of the event in Firebase
     * @param params Optional Bundle of parameters for the event
     */
    @JvmStatic
    fun logFirebaseEvent(
        context: Context?,
        eventName: String,
        params: Bundle?
    ) {
        if (context == null) return

        // Ensure we have a Bundle to work with
        var mParams = params
        // When the caller supplies a bundle, this is the same object. Adding the building ID below
        // therefore also changes the caller's bundle.
        if (mParams == null) mParams = Bundle()

        // Check if the user is a test user
        var authModel = UiUtils.getSession(context).auth
        if (authModel == null) authModel = AuthModel()
        // Only an isTestUser value of "1", in any case, suppresses logging. A missing auth model
        // or null value counts as a normal user.
        val userIsTest = authModel.isTestUser

        try {
            // Only track if event name is valid and user is not a test user
            if (StringUtils.isValid(eventName) && !"1".equals(userIsTest, ignoreCase = true)) {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

                // Add building ID to parameters if available
                val buildingModel = UiUtils.getSession(context).buildingData
                // The building ID is added only to the Firebase bundle, never to locally stored
                // events.
                if (buildingModel != null && StringUtils.isValid(buildingModel.buildingID)) {
                    mParams.putString(
                        EventParameter.BUILDING_ID.key,
                        buildingModel.buildingID
                    )
                }

                // Log the event to Firebase
                mFirebaseAnalytics.logEvent(eventName, mParams)
            }
        } catch (ex: Exception) {
            // Any Firebase or session failure is swallowed, so event logging never throws to the
            // caller.
            ex.printStackTrace()
        }
    }

    /**
     * Tracks an event with string parameters.
     * 
     * This method converts a Map of strings to a Bundle for Firebase
     * and also tracks the event in our own analytics system.
     * 
     * @param context The context used for tracking
     * @param eventName The name of the event
     * @param eventCategory The category of the event
     * @param eventLabel Optional label for additional context
     * @param params Map of string parameters
     */
    @JvmStatic
    fun trackEventWithStringParams(
        context: Context?,
        eventName: String,
        eventCategory: String,
        eventLabel: String?,
        params: Map<String, String>
    ) {
        // A null context records nothing, neither in Firebase nor locally.
        if (context != null) {
            // Convert string map to Bundle for Firebase
            val stringBundle = Bundle()
            for ((key, value) in params) {
                stringBundle.putString(key, value)
            }
            logFirebaseEvent(context, eventName, stringBundle)
            // The stored copy keeps the caller's map unchanged. Only the Firebase bundle may gain
            // the building ID.
            trackEvent(
                context = context,
                eventName = eventName,
                eventCategory = eventCategory,
                eventLabel = eventLabel,
                eventExtra = null,
                params = params // Keep the original map for our own storage
            )
        }
    }

    /**
     * The bundle is built even for a null context; trackEventWithBundle then drops the event.
     */
    @JvmStatic
    fun trackScannerFailed(
        context: Context?,
        event: EventAttemptResponse,
        errorMsg: String
    ) {
        // Create Bundle for Firebase
        val params = Bundle()
        // Null event fields are stored as null bundle values.
        params.putString(EventParameter.EVENT_ID.key, event.eventid)
        params.putString(EventParameter.EVENT_NAME.key, event.eventName)
        params.putString(EventParameter.ERROR.key, errorMsg)

        // Track the failed scanning error
        trackEventWithBundle(
            context = context,
            eventName = EventName.EVENT_SCANNER_FAILED.key,
            eventCategory = EventCategory.EVENT.key,
            eventLabel = event.eventid,
            params = params
        )
    }

    /**
     * The bundle is built even for a null context; trackEventWithBundle then drops the event.
     */
    @JvmStatic
    fun trackScannerSuccess(
        context: Context?,
        event: EventAttemptResponse
    ) {
        // Create Bundle for Firebase
        val params = Bundle()
        params.putString(EventParameter.EVENT_ID.key, event.eventid)
        params.putString(EventParameter.EVENT_NAME.key, event.eventName)

        // Track the successful scanning event
        trackEventWithBundle(
            context = context,
            eventName = EventName.EVENT_SCANNER_SUCCESS.key,
            eventCategory = EventCategory.EVENT.key,
            eventLabel = event.eventid,
            params = params
        )
    }

    /**
     * Tracks when a user views a specific screen in the app.
     * 
     * This method combines Firebase screen tracking with custom event tracking.
     * 
     * @param activity The activity where the screen is displayed
     * @param screenName The name of the screen being tracked
     * @param eventCategory The category of the screen view event
     * @param eventLabel Optional label for additional context
     */
    @JvmStatic
    fun trackScreenView(
        activity: Activity?,
        screenName: String,
        eventCategory: String,
        eventLabel: String?
    ) {
        if (activity != null) {
            setCurrentScreen(activity, screenName)
            trackEvent(
                context = activity,
                eventName = screenName,
                eventCategory = eventCategory,
                eventLabel = eventLabel
            )

        }
    }

    /**
     * Sets the current screen in Firebase Analytics.
     * 
     * This helps Firebase attribute subsequent events to the correct screen.
     * 
     * @param activity The activity where the screen is displayed
     * @param screenName The name of the screen to set as current
     */
    @JvmStatic
    fun setCurrentScreen(activity: Activity?, screenName: String) {
        if (activity == null) return

        // Check if the user is a test user
        var authModel = UiUtils.getSession(AppContextHolder.instance.context).auth
        // The test-user check reads the session through AppContextHolder rather than the activity,
        // so it still works when only the activity is passed in.
        if (authModel == null) authModel = AuthModel()
        val userIsTest = authModel.isTestUser

        try {
            // Only set screen if name is valid and user is not a test user
            if (StringUtils.isValid(screenName) && !"1".equals(userIsTest, ignoreCase = true)) {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    @JvmStatic
    fun trackTsrSubmitted(
        context: Context,
        categoryId: String,
        subCategoryId: String,
        hasImage: Boolean,
        isRequest: Boolean,
        isNewPr: Boolean
    ) {
        val bundle = bundleOf(
            EventParameter.CATEGORY_ID.key to categoryId,
            EventParameter.SUB_CATEGORY_ID.key to subCategoryId,
            EventParameter.IS_PHOTO_INCLUDED.key to hasImage
        )

        if (isRequest) {
            // The recharge flag is attached only to request submissions. Issue submissions carry
            // just category, sub-category and photo flag.
            bundle.putBoolean(EventParameter.IS_TENANT_RECHARGE.key, isNewPr)
            logFirebaseEvent(context, EventName.TSR_REQUEST_SUBMITTED.key, bundle)
        } else {
            logFirebaseEvent(context, EventName.TSR_ISSUE_SUBMITTED.key, bundle)
        }

        // The stored event is the same for requests and issues and carries no parameters. Only
        // Firebase distinguishes the two.
        trackEvent(context, EventName.TSR_SERVICE_REQUEST_SUBMITTED.key, EventCategory.TSR.key, null)
    }

    /**
     * Firebase only; nothing is saved for upload.
     */
    fun trackEventReserved(
        context: Context?,
        eventDetails: EventDetails?
    ) {
        // Create Bundle for Firebase
        val params = Bundle()
        // A null eventDetails puts null for all three parameters instead of skipping the event.
        params.putString(EventParameter.EVENT_ID.key, eventDetails?.eventID)
        params.putString(EventParameter.EVENT_NAME.key, eventDetails?.title)
        params.putString(EventParameter.PAID.key, eventDetails?.cost)

        // Track the successful booking event
        logFirebaseEvent(
            context = context,
            eventName = EventName.EVENT_RESERVED.key,
            params = params
        )
    }

    @JvmStatic
    fun trackEventBasic(context: Context?, eventName: String, eventCategory: String, eventLabel: String?) {
        trackEvent(
            context = context,
            eventName = eventName,
            eventCategory = eventCategory,
            eventLabel = eventLabel
        )
    }

    @JvmStatic
    fun trackEventWithDetail(context: Context?, eventName: String, eventCategory: String, eventLabel: String?, eventExtra: String?) {
        trackEvent(
            context = context,
            eventName = eventName,
            eventCategory = eventCategory,
            eventLabel = eventLabel,
            eventExtra = eventExtra
        )
    }

}
