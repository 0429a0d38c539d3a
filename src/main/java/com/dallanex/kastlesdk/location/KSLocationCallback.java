package com.dallanex.kastlesdk.location;

import android.location.Location;

/**
 * Receives the device location KSLocationManager found.
 */
public interface KSLocationCallback {
    void onLocationUpdate(Location location);
}
