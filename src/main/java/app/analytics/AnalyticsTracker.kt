/*
 * Sends app events to App Center Analytics. Each constructed tracker starts the App Center SDK,
 * with crash reporting only when the config asks for it. Instances come only from create.
 * trackSuccess and trackFailure add a Successful property and then hand off to track.
 */
package app.analytics

import android.util.Pair
import analytics.AppCenterConfig as AnalyticsConfig
import analytics.AlAppCenterAnalyticsConfig as AppCenterAnalyticsConfig
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import java.util.HashMap

open class AnalyticsTracker private constructor(
    private val config: AnalyticsConfig,
) : EventTracker {
    init {
        if (config.trackCrashes) {
            AppCenter.start(
                config.application,
                config.appSecretKey,
                Analytics::class.java,
                Crashes::class.java,
            )
        } else {
            AppCenter.start(config.application, config.appSecretKey, Analytics::class.java)
        }
        Analytics.setEnabled(true)
    }

    override fun trackSuccess(category: String, action: String, vararg args: Pair<String, out Any?>) {
        track(category, action, Pair("Successful", "True"), *args)
    }

    override fun trackFailure(category: String, action: String, vararg args: Pair<String, out Any?>) {
        track(category, action, Pair("Successful", "False"), *args)
    }

    /**
     * The event name is category and action joined by a space. Each value goes through toString,
     * so a null value becomes "null". A repeated key keeps its last value, so a caller's own
     * Successful pair overrides the one added above. Example: trackSuccess("Login", "Submit",
     * Pair("method", "sso")) sends "Login Submit" with Successful=True and method=sso.
     */
    override fun track(category: String, action: String, vararg args: Pair<String, out Any?>) {
        val fullCategory = "$category $action"
        val map = HashMap<String, String>()
        args.forEach { arg ->
            map[arg.first] = arg.second.toString()
        }
        Analytics.trackEvent(fullCategory, map)
    }

    companion object {
        fun create(config: AppCenterAnalyticsConfig): AnalyticsTracker {
            return AnalyticsTracker(config)
        }
    }
}
