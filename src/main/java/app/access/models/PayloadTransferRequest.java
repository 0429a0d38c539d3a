package app.access.models;

/**
 * The payload to send to a lock.
 */
public class PayloadTransferRequest {
    private Payload payload;

    public PayloadTransferRequest setPayload(Payload payload) {
        this.payload = payload;
        return this;
    }

    public Payload getPayload() {
        return payload;
    }
}
