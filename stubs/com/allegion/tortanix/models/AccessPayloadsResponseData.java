// Stand-in for the Allegion-style SDK's payload reply entry (not served by any registry):
// a payload type and its Base64 payload, as AccessPayloadsResponse.payloads carries them.
package com.allegion.tortanix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessPayloadsResponseData implements Serializable {
    @SerializedName("payloadType")
    private String payloadType;

    @SerializedName("payload")
    private String payload;

    public String getPayloadType() {
        return payloadType;
    }

    public String getPayload() {
        return payload;
    }
}
