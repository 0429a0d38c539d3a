package com.dalteza.fusionapplication.common

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName

/**
 * Records the app session for usage analytics: the process coming to the foreground (app open,
 * and the queued events are uploaded) and going to the background.
 */
class ApplicationObserver(private val application: Application) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        AnalyticsTracker.trackEvent(application, EventName.APP_OPEN.key, EventCategory.APP_SESSION.key, null)
        AnalyticsTracker.uploadStoredEvents(application)
    }

    override fun onStop(owner: LifecycleOwner) {
        AnalyticsTracker.trackEvent(application, EventName.APP_BACKGROUND.key, EventCategory.APP_SESSION.key, null)
    }
}
