/*
 * Contract for the application, secret key and crash-tracking flag that implementations supply.
 */
package analytics

import android.app.Application

interface AppCenterConfig {

    val application: Application
    val appSecretKey: String
    val trackCrashes: Boolean
}
