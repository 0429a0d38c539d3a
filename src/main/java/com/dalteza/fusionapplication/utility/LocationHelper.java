/*
 * Finds the freshest position the device already has cached, without starting any location
 * updates. One LocationManager, taken from the application context at construction, serves both
 * isLocationEnabled and getLastLocation. getLastLocation first checks that fine or coarse
 * permission is granted, then compares the last fix of every enabled provider.
 */
package com.dalteza.fusionapplication.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, for the building search and the start requests. Gives null
 * when location is off, not permitted or not known yet.
 */
public class LocationHelper {

    private final LocationManager locationManager;

    public LocationHelper(Context context) {
        // The application context keeps the helper from holding an activity; getSystemService may
        // give null, which both public methods check before use.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The most recent fix of the enabled providers. */
    @SuppressLint("MissingPermission")
    public Location getLastLocation(Context context) {
        if (locationManager == null || !hasPermission(context)) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the strictly newer getTime wins, so on equal times
        // the earlier provider stays; no providers or no fixes give null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
