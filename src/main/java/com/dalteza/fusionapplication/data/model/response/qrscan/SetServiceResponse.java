/*
 * Service request reply parsed by Gson, with an id, a hash, the service, customer data and a QR
 * code string.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.dalteza.fusionapplication.feature.concierge.complete.ConciergeCompleteViewModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetServiceResponse implements Serializable {

    @SerializedName("id")
    public String serviceId;
    @SerializedName("hash")
    public String hash;
    @SerializedName("service_type")
    public String serviceType;
    @SerializedName("service")
    public Service service;
    @SerializedName("requestedon")
    public String requestedOn;
    @SerializedName("processed_by")
    public String processedBy;
    @SerializedName("current_state")
    public String currentState;
    @SerializedName("service_data")
    public ServiceData serviceData;
    @SerializedName("qrcode")
    public String qrCode;

    /**
     * Builds the completion view model from the service name and image URL, the QR code and the
     * caller's processorName, not the processedBy field. service must be non-null.
     */
    public ConciergeCompleteViewModel mapToConciergeCompleteViewModel(String processorName) {
        return new ConciergeCompleteViewModel(service.name, qrCode, processorName, service.imageUrl);
    }

}
