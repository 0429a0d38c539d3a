/*
 * Holds one server event. The raw type string is mapped to an EventType at construction, so a type
 * string that is not recognised becomes UNKNOWN instead of raising an error.
 */
package co.rallaro.sdk.api;

/**
 * An event the SDK's server sent; the SDK acts on its type.
 */
public class ProxyEvent {
    public enum EventSource {
        PUSH_NOTIFICATION
    }

    public enum EventType {
        AUTH_REVOKE("auth-revoke"),
        INVALIDATE_TOKENS("invalidate-tokens"),
        REFRESH_TOKENS("refresh-tokens"),
        UNKNOWN("");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        /**
         * Compares the exact string, so case matters: "auth-revoke" gives AUTH_REVOKE, while
         * "Auth-Revoke" or null give UNKNOWN.
         */
        public static EventType fromValue(String value) {
            for (EventType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public final EventSource eventSource;
    public final String eventId;
    public final EventType eventType;
    public final String eventTarget;
    public final String eventTimestamp;

    public ProxyEvent(EventSource eventSource, String eventId, String eventType, String eventTarget, String eventTimestamp) {
        this.eventSource = eventSource;
        this.eventId = eventId;
        this.eventType = EventType.fromValue(eventType);
        this.eventTarget = eventTarget;
        this.eventTimestamp = eventTimestamp;
    }
}
