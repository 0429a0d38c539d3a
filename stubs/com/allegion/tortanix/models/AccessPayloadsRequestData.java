// Stand-in for the Allegion-style SDK's payload request entry (not served by any registry):
// one requested payload type, sent in AccessRequest.payloadRequests.
package com.allegion.tortanix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessPayloadsRequestData implements Serializable {
    @SerializedName("payloadType")
    private final String payloadType;

    public AccessPayloadsRequestData(String payloadType) {
        this.payloadType = payloadType;
    }

    public String getPayloadType() {
        return payloadType;
    }
}
