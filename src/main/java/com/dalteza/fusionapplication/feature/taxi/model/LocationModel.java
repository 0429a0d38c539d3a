package com.dalteza.fusionapplication.feature.taxi.model;

import com.dalteza.fusionapplication.data.model.response.taxi.TaxiDataModel;

import java.io.Serializable;

/**
 * One taxi rank (or street pickup point) as the taxi screens show it, made from the integration's
 * TaxiDataModel. Two models are the same location when their marker ids match.
 */
public class LocationModel implements Serializable {

    /** How long a wait the rank means: taxis waiting, some delay, busy, or no data. */
    public enum Status {
        IDLE, BUSY, VERY_BUSY, OFFLINE;

        /** The integration's status: "available" (taxis for everyone), "busy" (fewer taxis than people), "none" (no taxis). */
        public static Status map(String status) {
            if ("available".equalsIgnoreCase(status)) return IDLE;
            if ("busy".equalsIgnoreCase(status)) return BUSY;
            if ("none".equalsIgnoreCase(status)) return VERY_BUSY;
            return OFFLINE;
        }
    }

    public final String markerId;
    public final String name;
    public final String address;
    public final String imageUrl;
    public final String color;
    public final double latitude;
    public final double longitude;
    public final Status status;
    public final VehicleStatus vehicleStatus;
    public final String taxiCountDescription;
    public final String peopleCountDescription;

    public LocationModel(TaxiDataModel data) {
        markerId = data.markerId;
        name = data.name;
        address = data.address;
        imageUrl = data.imageUrl;
        color = data.color;
        latitude = data.latitude;
        longitude = data.longitude;
        status = Status.map(data.status);
        vehicleStatus = VehicleStatus.map(data.vehicleType);
        taxiCountDescription = data.taxiCountDescription;
        peopleCountDescription = data.peopleCountDescription;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocationModel && markerId.equals(((LocationModel) o).markerId);
    }

    @Override
    public int hashCode() {
        return markerId.hashCode();
    }
}
