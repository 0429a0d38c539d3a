/*
 * Maps a status string to one of two values whose display holds a string resource id.
 */
package com.dalteza.fusionapplication.feature.taxi.model;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.StringUtils;

public enum VehicleStatus {

    VEHICLE_ONLY(R.string.taxi_street_pickup_text), VEHICLE(R.string.taxi_stand_text);

    public final int display;

    VehicleStatus(int name) {
        display = name;
    }

    public static VehicleStatus map(String status) {
        // Only "vehicle", ignoring case, yields VEHICLE; other text yields VEHICLE_ONLY.
        return StringUtils.isNotEmpty(status) && status.equalsIgnoreCase("vehicle") ? VEHICLE : VEHICLE_ONLY;
    }
}
