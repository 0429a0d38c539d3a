/*
 * Forwards video player events to AnalyticsTracker under the Video category, with one tracker call
 * for each recognised event. The caller supplies a Bundle of parameters. For play and percentage
 * events the method first adds one more entry to that same Bundle, then hands it on. A call is
 * dropped silently if its screen name fails the StringUtils check, its bundle is null, or its
 * event is not one of the six handled video names. Because the Bundle is written in place, a
 * caller that reuses it keeps the added Location or Percentage entry for later calls.
 */
package com.dalteza.fusionapplication.utility.analytics

import android.content.Context
import android.os.Bundle
import com.dalteza.fusionapplication.utility.StringUtils
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter

object VideoAnalytics {

    /** **  Video Screens Events ** **/
    @JvmStatic
    fun trackVideoEvent(
        context: Context,
        name: EventName?,
        screenName: String?,
        bundle: Bundle?,
        location: String?,
        percentage: Int?
    ) {
        // Both checks must pass before anything is sent. The null check also lets the branches
        // below call put methods on bundle without safe calls.
        if (StringUtils.isNotNullOrEmpty(screenName) && bundle != null) {
            // name is nullable; a null name, like any non-video name, falls through to the empty
            // else branch.
            when (name) {
                EventName.VIDEO_PLAYED -> {
                    // location may be null, and Bundle.putString stores the null under "Location"
                    // instead of skipping it.
                    bundle.putString(EventParameter.VIDEO_PLAYBACK_LOCATION.key, location)
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_PLAYED.key, EventCategory.VIDEO.key, screenName,
                        bundle)
                }
                // Paused, full screen, title pressed and watch-to-end send the caller's bundle
                // unchanged; only the event key differs.
                EventName.VIDEO_PAUSED -> {
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_PAUSED.key, EventCategory.VIDEO.key, screenName,
                        bundle)
                }
                EventName.VIDEO_FULL_SCREEN -> {
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_FULL_SCREEN.key, EventCategory.VIDEO.key, screenName,
                        bundle)
                }
                EventName.VIDEO_TITLE_PRESSED -> {
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_TITLE_PRESSED.key, EventCategory.VIDEO.key,
                        screenName, bundle)
                }
                EventName.VIDEO_WATCH_TO_END -> {
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_WATCH_TO_END.key, EventCategory.VIDEO.key,
                        screenName, bundle)
                }
                EventName.VIDEO_PERCENTAGE_TRACKING -> {
                    // A null percentage is recorded as 0, so null gives "Percentage"=0 and 75
                    // gives 75. There is no range check, so values such as 150 or -1 are sent as
                    // given.
                    bundle.putInt(EventParameter.VIDEO_PERCENTAGE_WATCHED.key, percentage ?: 0)
                    AnalyticsTracker.trackEventWithBundle(context,
                        EventName.VIDEO_PERCENTAGE_TRACKING.key, EventCategory.VIDEO.key,
                        screenName, bundle)
                }
                else -> {}
            }

        }
    }
}
