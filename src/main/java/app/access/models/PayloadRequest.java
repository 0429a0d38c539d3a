package app.access.models;

import com.allegion.accesssdk.enums.AlPayloadType;

/**
 * The payload type asked for in a payload pull.
 */
public class PayloadRequest {
    private AlPayloadType payloadType;

    public PayloadRequest setPayloadType(AlPayloadType payloadType) {
        this.payloadType = payloadType;
        return this;
    }

    public AlPayloadType getPayloadType() {
        return payloadType;
    }
}
