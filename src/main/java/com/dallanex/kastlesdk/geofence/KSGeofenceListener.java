/*
 * Declares the callbacks for setting up geofencing, reacting to geofences being added or removed,
 * and starting or stopping monitoring of building locations.
 */
package com.dallanex.kastlesdk.geofence;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;

import java.util.List;

/**
 * Monitoring of the buildings' geofences, as KSGeofenceEngine does it.
 */
public interface KSGeofenceListener {
    void initializeGeofence();

    void onGeofenceAdded();

    void onGeofenceRemoved();

    void startMonitoring(List<KSBuildingLocationNetworkData> buildingLocations, List<Integer> buildingIds);

    void stopMonitoring();
}
