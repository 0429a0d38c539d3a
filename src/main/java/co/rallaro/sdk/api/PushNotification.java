package co.rallaro.sdk.api;

/** One event of a push message from the SDK's server. */
public class PushNotification {
    public final String eventId;
    public final String eventType;
    public final String eventTarget;
    public final String eventTimestamp;

    public PushNotification(String eventId, String eventType, String eventTarget, String eventTimestamp) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventTarget = eventTarget;
        this.eventTimestamp = eventTimestamp;
    }
}
