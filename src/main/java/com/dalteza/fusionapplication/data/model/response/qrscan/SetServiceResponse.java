package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.dalteza.fusionapplication.feature.concierge.complete.ConciergeCompleteViewModel;

import json.JsonKey;

import java.io.Serializable;

public class SetServiceResponse implements Serializable {

    @JsonKey("id")
    public String serviceId;
    @JsonKey("hash")
    public String hash;
    @JsonKey("service_type")
    public String serviceType;
    @JsonKey("service")
    public Service service;
    @JsonKey("requestedon")
    public String requestedOn;
    @JsonKey("processed_by")
    public String processedBy;
    @JsonKey("current_state")
    public String currentState;
    @JsonKey("service_data")
    public ServiceData serviceData;
    @JsonKey("qrcode")
    public String qrCode;

    /**
     * The processor name comes from the argument, not from processedBy. service must be non-null.
     */
    public ConciergeCompleteViewModel mapToConciergeCompleteViewModel(String processorName) {
        return new ConciergeCompleteViewModel(service.name, qrCode, processorName, service.imageUrl);
    }

}
