package com.dalteza.fusionapplication.data.model.response.ordering;

import java.io.Serializable;

/**
 * One delivery slot of a delivery location (getVendorDeliveryLocations "delivery_times"): its id,
 * the label shown and the time sent with the order. Serializable, so Parcel.writeList keeps it.
 */
public class OrderDeliveryTimesModel implements Serializable {

    public String id, name, time;
}
