package com.dalteza.fusionapplication.feature.mobileaccess

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.core.location.LocationManagerCompat

/**
 * The system settings screens the mobile-access screens send the user to (Bluetooth, NFC,
 * location), and the location-services check they show warnings for.
 */
fun Context.openSettings(action: String) {
    try {
        startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

fun Context.openAction(action: String) = openSettings(action)

fun Context.openConnectedDeviceSettings() = openSettings(Settings.ACTION_BLUETOOTH_SETTINGS)

fun Context.goToLocationSettings() = openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

fun isLocationEnabled(context: Context): Boolean {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
    return LocationManagerCompat.isLocationEnabled(manager)
}
