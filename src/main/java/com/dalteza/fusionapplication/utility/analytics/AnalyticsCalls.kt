/*
 * Kotlin top-level wrappers that pass every argument unchanged to the matching AnalyticsTracker
 * member, so screens can track views and events without naming the tracker.
 */
package com.dalteza.fusionapplication.utility.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter

// The plain-function and extension forms some screens use for AnalyticsTracker's members.

fun trackScreenView(activity: Activity?, screenName: String, eventCategory: String, eventLabel: String?) =
    AnalyticsTracker.trackScreenView(activity, screenName, eventCategory, eventLabel)

/**
 * The defaults let Kotlin callers omit label, parameters and extra, which then reach the tracker
 * as null.
 */
fun trackEventWithParams(
    context: Context,
    eventName: EventName,
    eventCategory: EventCategory,
    eventLabel: String? = null,
    eventParams: Map<EventParameter, String>? = null,
    eventExtra: String? = null
) = AnalyticsTracker.trackEventWithParams(context, eventName, eventCategory, eventLabel, eventParams, eventExtra)

/**
 * As an extension on Context, the receiver becomes the tracker's context argument.
 */
fun Context.trackEventWithBundle(
    eventName: String,
    eventCategory: String,
    eventLabel: String?,
    params: Bundle?,
    eventExtra: String? = null
) = AnalyticsTracker.trackEventWithBundle(this, eventName, eventCategory, eventLabel, params, eventExtra)
