/*
 * Data holder supplying the application, secret key and crash-tracking flag.
 */
package analytics

import android.app.Application

data class AlAppCenterAnalyticsConfig(
    override val application: Application,
    override val appSecretKey: String,
    override val trackCrashes: Boolean
) : AppCenterConfig
